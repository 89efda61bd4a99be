/*
 * Runs the installed-app OAuth authorization while a shared timer checks the caller's progress
 * manager and a timeout. When either one fires, the receiver is stopped, which unblocks the
 * blocking super.authorize. authorize then turns the result into an OperationCanceledException.
 * The check task is cancelled in finally, whatever the outcome.
 */
package com.sytalin.google.data.core.internal.authorize;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.java6.auth.oauth2.VerificationCodeReceiver;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.progress.IProgressManager;
import com.subx.general.core.api.progress.ThreadProgressManager;
import com.subx.general.core.iapi.SystemPropertyUtilities;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This extends
 * {@link com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp}
 * to ensure that if a cancel is registered with the current progress manager,
 * then the authorize can be stopped.
 *
 */
public class CancellableAuthorizationCodeInstalledApp extends AuthorizationCodeInstalledApp {

	
	/**
	 * Timeout in milliseconds, read once when the class loads; it defaults to 60000.
	 */
	private static final long TIMEOUT = SystemPropertyUtilities.getIntProperty("sytalin.google.authorizationTimeout", 60000);
	
	/**
	 * One daemon thread serves all instances and does not keep the JVM alive.
	 */
	private static final Timer TIMER = new Timer("Progress-Check-Timer", true);
	

	/**
	 * Kept so the timer task can stop the same receiver that super.authorize is waiting on.
	 */
	private VerificationCodeReceiver receiverRef;
	/**
	 * Written on the timer thread and read on the calling thread, hence volatile.
	 */
	private volatile boolean canceled = false;

	public CancellableAuthorizationCodeInstalledApp(AuthorizationCodeFlow flow, VerificationCodeReceiver receiver,
			Browser browser) {
		super(flow, receiver, browser);
		this.receiverRef = receiver;
	}

	public CancellableAuthorizationCodeInstalledApp(AuthorizationCodeFlow flow, VerificationCodeReceiver receiver) {
		super(flow, receiver);
		this.receiverRef = receiver;
	}

	@Override
	public Credential authorize(String userId) throws IOException {
		// Resets the flag so a cancel from an earlier call on this instance does not affect this
		// one.
		canceled = false;
		// Captured here because the task runs on the timer thread but must check the caller's
		// progress.
		final IProgressManager progress = ThreadProgressManager.getCurrent();
		TimerTask cancelListener = new TimerTask() {
			
			// The timeout is counted from when the task is created, just before it is scheduled.
			long startTime = System.currentTimeMillis();

			@Override
			public void run() {
				try {
					progress.checkCanceled();
					if(System.currentTimeMillis() - startTime > TIMEOUT) {
						// Thrown so the timeout shares the cancel path in the catch below.
						throw new IProgressManager.CanceledException("Time out after " + TIMEOUT + "ms");
					}
				} catch (IProgressManager.CanceledException ce) {
					// Stopping the receiver unblocks super.authorize. The canceled flag is set
					// first, so authorize sees it once super.authorize returns, and the call still
					// counts as canceled if stopping fails.
					this.cancel();
					canceled = true;
					try {
						receiverRef.stop();
					} catch (IOException e) {
						StaticLoggerFactory.getLogger(CancellableAuthorizationCodeInstalledApp.class)
								.error("Failed to stop the receiver", e);
					}
				}
			}

		};
		// The first check runs after 400 ms and then every 200 ms.
		TIMER.schedule(cancelListener, 400, 200);
		try {
			try {
				Credential cred = super.authorize(userId);
				// super.authorize can return normally after the receiver is stopped, so the flag
				// is what marks the call as cancelled.
				if (canceled) {
					throw new OperationCanceledException();
				}
				return cred;
			} catch (NullPointerException npe) {
				throw new OperationCanceledException();
			}
		} finally {
			cancelListener.cancel();
		}
	}
}
