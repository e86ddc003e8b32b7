package com.ti.eps.diagnostic.utils;

import com.ti.et.utils.TILogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * This class will control multiple instances of TI-Diagnostic to be executed at the same time.
 * This class uses Java NIO API for file locking on a lock file in the
 * diagnostic folder.
 *
 */
public class LockAppManager {
	
	/**
	 * Name used for the lock file of this application.
	 */
	private final String lockName;
	private File lockFile;
	private FileChannel channel;
	private FileLock lock;
	private boolean locked = false;
	
	
	/**
	 * Constructor will define the lock name, lock file will be
	 * created using this name, it will receive a simple name and use it for 
	 * creating the lock file name.
	 * @param name
	 */
	public LockAppManager(String name) {
		this.lockName = name;
	}
	
	/**
	 * State whether there are multiple instances of TI-Diagnostic running at 
	 * the same time.
	 * Create the lock file and get the channel on channel variable, after 
	 * locking that channel, it will test if multiple instance is locking same 
	 * file.
	 * In case of any exception, assume no multiple instance running.
	 * @return true if multiple instances are running, false otherwise.
	 */
	public boolean isAppRunningMultipleInstance() {
		// Order: ensure the folder exists, name the lock file, open the channel, try the lock,
		// register the release hook. A return of false means either this JVM holds the lock or
		// setup failed.
		try {
			// The name "Diag" gives the file "Diag.LOCK".
			String fileName = lockName + ".LOCK";
			Path folder = Paths.get(SDADiagnosticUtils.getAppDataPath().getDiagnosticFolder());
			if(!Files.exists(folder, LinkOption.NOFOLLOW_LINKS)) {
				Files.createDirectories(folder);
			}
			String lockPath = SDADiagnosticUtils.getAppDataPath().getDiagnosticFolder() + File.separator + fileName;
			TILogger.logInfo(getClass().getName(),"Lock file path: " + lockPath);
			lockFile = new File(lockPath);
			openChannel();
			tryAcquireLock();
			// Only the instance that holds the lock registers the hook: a refused one must not
			// delete the lock file of the instance that runs.
			if(!locked) {
				Runtime.getRuntime().addShutdownHook(new LockReleaseHook(this));
			}
		} 
		catch(Exception ex) {
			TILogger.logError(getClass().getName(),"Could not create file to lock",ex);
			// In case of any exception, we don't lock anyway this instance.
			locked = false;
		}
		TILogger.logInfo(getClass().getName(), "Is process locking file? " + locked);
		return locked;
	}
	
	/**
	 * Creates a file and does the locking by creating a new shutdown hook, this 
	 * will acquire the lock for the current JVM.
	 * Once this lock is created, we can be sure that other JVM will be aware of this 
	 * file and launch an exception when trying to lock on.
	 * 
	 */
	private void acquireLock() {
		try {
			prepareLockFile(lockName + ".LOCK");
			openChannel();
			tryAcquireLock();
			registerShutdownHook();
		}
		catch(Exception ex){
			TILogger.logError(getClass().getName(),"Could not create file to lock",ex);
			// In case of any exception, we don't lock anyway this instance.
			locked = false;
		}
	}
	
	/**
	 * Gets the diagnostic folder, creating it if needed, and defines
	 * the lock file using fileName
	 * @param fileName
	 * @throws IOException if the diagnostic folder could not be created.
	 */
	private void prepareLockFile(String fileName) throws IOException {
		Path folder = Paths.get(SDADiagnosticUtils.getAppDataPath().getDiagnosticFolder());
		if(!Files.exists(folder, LinkOption.NOFOLLOW_LINKS)) {
			Files.createDirectories(folder);
		}
		String lockPath = SDADiagnosticUtils.getAppDataPath().getDiagnosticFolder() + File.separator + fileName;		
		TILogger.logInfo(getClass().getName(),"Lock file path: " + lockPath);
		this.lockFile = new File(lockPath);
	}
	
	/**
	 * Creates a new random access file and get its channel.
	 */
	private void openChannel() {
		try {
			// Mode "rw" creates the file if it is absent. If opening fails, channel stays null,
			// tryLock throws NullPointerException, and the caller's catch sets locked to false.
			channel = new RandomAccessFile(lockFile, "rw").getChannel();
		}
		catch(FileNotFoundException ex) {
			TILogger.logError(getClass().getName(),"File not found, not locking app",ex);
			this.locked = false;
			return;
		}
	}	
	
	/**
	 * This method will try to take the lock on the lock file.
	 * If the lock can't be taken, it will catch the exception and
	 * notify the code.
	 *
	 */
	private void tryAcquireLock() {
		try {
			// tryLock does not block: null means another process holds the lock. On success,
			// locked stays false and the lock is held until the shutdown hook releases it.
			lock = channel.tryLock();
			if(lock == null) {
				//If lock is null then the file is already locked.
				TILogger.logInfo(getClass().getName(),"Another instance holds an overlapping lock...");
				releaseLock();
				locked = true;
				return;
			}
		}
		catch(OverlappingFileLockException ex){
			TILogger.logError(getClass().getName(),"The same instance is trying to take the lock again...",ex);
			releaseLock();
			locked = true;
		}
		catch(IOException ex) {
			TILogger.logError(getClass().getName(),"Error Adquiring lock...",ex);
			// An I/O failure while locking is reported as another instance running.
			locked = true;
			return;
		}
	}
	
	private void registerShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new LockReleaseHook(this));
	}
	
	/**
	 * This method will release current lock for the file channel and file lock.
	 */
	final void releaseLock() {
		
		try {
			// Each step has its own try, so a failed or null lock still lets the channel close.
			lock.release();
		}
		catch (Exception e) {
			TILogger.logError(getClass().getName(),"Error releasing lock of file", e);
		}
		try {
			channel.close();	
		}
		catch (Exception e) {
			TILogger.logError(getClass().getName(),"Error releasing channel", e);
		}		
	}
	
	final void deleteLockFile() {
		try {			
			// File.delete reports failure by returning false, which is not checked. Only runtime
			// exceptions reach the catch.
			lockFile.delete();
		}
		catch (Exception e) {
			TILogger.logError(getClass().getName(),"Error deleting lock file", e);
		}
	}
	
}
