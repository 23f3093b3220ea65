package cn.com.quarelor.ldbook.event;

/**
 * 首页模块未读数解析完毕：num 为 OA 未读总数，changeVpnStatus 为是否切换了 VPN 状态
 */
public class HomeNumEvent {

    private int num;
    private boolean changeVpnStatus;

    public HomeNumEvent(int num, boolean changeVpnStatus) {
        this.num = num;
        this.changeVpnStatus = changeVpnStatus;
    }

}
