package cn.com.quarelor.ldbook.adapter.fragment;

/**
 * 主界面的日程页：即日程月视图（ScheduleFragment），带自己的标题栏
 */
public class ScheduleTabFragment extends ScheduleFragment {
}
