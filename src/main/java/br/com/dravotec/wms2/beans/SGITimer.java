/*
 * Runs an Android CountDownTimer in ten-second cycles that restart on finish, so subclasses
 * receive onTick with the total elapsed milliseconds until stop or cancel.
 */
package br.com.dravotec.wms2.beans;

import android.os.CountDownTimer;

public abstract class SGITimer {
	private CountDownTimer countDownTimer;
	private long durationMillis = 10000;
	private int countDownCycle;

	public SGITimer(long countDownInterval) {
		this.countDownTimer = new CountDownTimer(this.durationMillis, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Example: in cycle 2 with 4000 ms left, the elapsed time is 10000 × 2 − 4000 =
				// 16000.
				SGITimer.this.onTick(SGITimer.this.durationMillis * SGITimer.this.countDownCycle - millisUntilFinished);
			}

			@Override
			public void onFinish() {
				SGITimer.this.countDownCycle ++;
				SGITimer.this.start();
			}
		};
		this.countDownCycle = 1;
	}
	
	public void start() {
		this.countDownTimer.start();
	}
	
	public void stop() {
		this.countDownTimer.cancel();
	}
	
	public void cancel() {
		this.stop();
		this.countDownCycle = 1;
	}

	public abstract void onTick(long l);
}
