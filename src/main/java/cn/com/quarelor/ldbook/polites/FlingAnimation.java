package cn.com.quarelor.ldbook.polites;

/**
 * 模拟滑动的惯性，每次更新时x轴和y轴的速度乘以factor递减，x轴和y轴的速度都不大于threshold时结束，执行onComplete()
 */
public class FlingAnimation implements Animation {
	private float velocityX;
	private float velocityY;

	private float factor = 0.95f;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaMs) {
		// For example, at 1000 px/s with deltaMs 16, dx is 16 and the velocity then drops to 950.
		float seconds = ((float)deltaMs)/1000f;
		float dx = velocityX*seconds;
		float dy = velocityY*seconds;
		velocityX = velocityX*factor;
		velocityY = velocityY*factor;
		// The fling continues while either axis is above the threshold, so a purely horizontal fling,
		// with velocityY 0, still plays out.
		boolean cont = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;
		if( listener != null ) {
			listener.onMove(dx, dy);
			// onComplete fires in the same update that returns false, right after the last onMove.
			if( !cont ) listener.onComplete();
		}
		return cont;
	}

	/**
	 * @param velocityX The velocityX to set.
	 */
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	/**
	 * @param velocityY The velocityY to set.
	 */
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	/**
	 * @param factor The factor to set.
	 */
	public void setFactor(float factor) {
		this.factor = factor;
	}

	/**
	 * @param listener The listener to set.
	 */
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

}
