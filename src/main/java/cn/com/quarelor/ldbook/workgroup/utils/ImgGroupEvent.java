package cn.com.quarelor.ldbook.workgroup.utils;

/**
 * 工作圈大图被点击（切换标题栏）
 */
public class ImgGroupEvent {
}
