/*
 * Stand-in for the maker's product table in sda_core.jar, which no registry serves. It knows the
 * product ids the tool switches on (33 to 65); titles are made from the id, and each product's
 * share-data folder lies under the base folder that the setting sda.sharedata.base names.
 */
package com.ti.et.sda.product;

import java.io.File;

public final class ProductFeatureNames {

	/** System property naming the folder that holds the products' share-data folders. */
	public static final String SHARE_DATA_BASE = "sda.sharedata.base";

	private static int productId;

	private ProductFeatureNames() {
	}

	public static void initForProductId(int id) {
		if (id < 33 || id > 65) {
			throw new IllegalArgumentException("Unknown product id: " + id);
		}
		productId = id;
	}

	public static boolean isProductIDForChina(int id) {
		return false;
	}

	public static String getProductTitleNameWithoutTM() {
		return "Product " + productId;
	}

	public static String getProductTitleNameWithTM() {
		return getProductTitleNameWithoutTM() + "\u2122";
	}

	public static String getFullShareDataFolder() {
		String base = System.getProperty(SHARE_DATA_BASE,
				System.getProperty("user.home") + File.separator + "ProgramData");
		return base + File.separator + getProductTitleNameWithoutTM();
	}
}
