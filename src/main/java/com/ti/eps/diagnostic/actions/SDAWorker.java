/*
 * Runs an action's construct() on a new thread, then its finished() step, on the JavaFX thread
 * when the UI is in use, and tells SDAWorkerController when the action starts and ends. The
 * constructor only builds the thread and start() launches it. ThreadVar holds that thread until
 * construct() ends or interrupt() is called, and get() joins it and returns the stored result.
 */
package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;

import javafx.application.Platform;

public abstract class SDAWorker {
	
	private final SDAAbstractAction action;

	private Object object;
	private final ThreadVar threadVar;

	protected ThreadVar getThreadVar() {
		return (threadVar);
	}

	protected synchronized Object getValue() {
		return (object);
	}

	private synchronized void setValue(Object value) {
		object = value;
	}

	public abstract Object construct();
	public abstract void finished();

	public void interrupt() {
		Thread thread = threadVar.getThread();
		if (thread != null) {
			thread.interrupt();
		}
		threadVar.clearThread();
	}
	/**
	 * Loops because the thread may be cleared during the join; returns the stored value once no
	 * thread is held, or null if the caller is interrupted, after restoring its interrupt flag.
	 */
	public Object get() {
		while (true) {
			Thread thread = threadVar.getThread();
			if (thread == null) {
				return (getValue());
			}
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}
	public SDAWorker(SDAAbstractAction action) {
		this.action = action;
		Runnable finishRunnable = new Runnable() {
			public void run() {
				finished();
				SDAWorkerController.setActionFinished(action);
			}
		};

		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					SDAWorkerController.setActionInProgress(action);
					setValue(construct());
				} finally {
					// Cleared before finished() runs, so get() called from finished() returns
					// without joining. The finish step runs even when construct() throws.
					threadVar.clearThread();
					runOnApplicationThread(finishRunnable);
				}
			}
		};
		Thread thread = new Thread(doConstruct);
		threadVar = new ThreadVar(thread);
	}
	
	public void start() {
		Thread thread = threadVar.getThread();

		// Once interrupt() or a finished run has cleared the thread, a later start() does nothing.
		if (thread != null) {
			thread.start();
		}
	}

	protected static class ThreadVar {
		private Thread thread;

		ThreadVar(Thread thread) {
			super();
			this.thread = thread;
		}

		final synchronized Thread getThread() {
			return thread;
		}

		final synchronized void clearThread() {
			thread = null;
		}
	}

	public void runOnApplicationThread(Runnable runnable) {
		if (SDADiagnosticUtils.isUIExecution()) {
			// Runs at once when already on the FX thread, otherwise queues it; without the UI it
			// runs on the worker thread itself.
			if (Platform.isFxApplicationThread()) {
				runnable.run();
			} else {
				Platform.runLater(runnable);
			}
		} else {
			runnable.run();
		}
	}
}
