package cn.com.quarelor.ldbook;

/**
 * 从图库选择图片（工作圈、签到等处用，最多 max_select_count 张，通常为 9），参数与结果同 MultiImageSelectorActivity
 */
public class Multi9ImageSelectorActivity extends MultiImageSelectorActivity {
}
