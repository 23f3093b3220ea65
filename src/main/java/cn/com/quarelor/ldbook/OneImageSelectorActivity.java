package cn.com.quarelor.ldbook;

/**
 * 从图库选择一张图片（自定义表情），参数与结果同 MultiImageSelectorActivity
 */
public class OneImageSelectorActivity extends MultiImageSelectorActivity {
}
