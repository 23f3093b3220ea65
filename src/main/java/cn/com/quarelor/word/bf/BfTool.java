package cn.com.quarelor.word.bf;

/**
 * 笔锋计算
 */
public class BfTool {

	/**
	 * 两点连线两侧的轮廓点: 当前点(x1, y1)以半径 r1、前一点(x2, y2)以半径 r2 沿连线法线向两边偏移。
	 * 返回 {当前点一侧x, y, 当前点另一侧x, y, 前一点一侧x, y, 前一点另一侧x, y}
	 */
	public static float[] ot(float x1, float y1, float r1, float x2, float y2, float r2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		float nx = 0, ny = 0;
		if (len != 0) {
			nx = -dy / len;
			ny = dx / len;
		}
		return new float[]{x1 + nx * r1, y1 + ny * r1, x1 - nx * r1, y1 - ny * r1,
				x2 + nx * r2, y2 + ny * r2, x2 - nx * r2, y2 - ny * r2};
	}

	public static float getPenWidth(float velocity, float lastSize, float maxSize) {
		return cn.com.quarelor.word.tools.StrokeTool.getPenWidth(velocity, lastSize, maxSize);
	}
}
