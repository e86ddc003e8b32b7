package com.ti.eps.diagnostic.utils;

/**
 * This class is going to release the FileChannel and the FileLock 
 * and delete the lock file when finishing execution.
 * It will get a reference of the manager instance and use it to call 
 * specific methods on the provided object.
 *
 */
final class LockReleaseHook extends Thread {
	private LockAppManager manager;
	
	LockReleaseHook(LockAppManager manager) {
		this.manager = manager;
	}
	
	
	@Override
	final public void run() {
		// The lock and channel are released before deleting, because an open file may not be
		// deletable on every platform.
		manager.releaseLock();
		manager.deleteLockFile();
	}

}
