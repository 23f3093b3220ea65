package cn.com.quarelor.ldbook.polites;

/**
 * 图片视图上的一段动画：每帧调用 update，返回 false 时动画结束
 */
public interface Animation {

	boolean update(GestureImageView view, long deltaMs);
}
