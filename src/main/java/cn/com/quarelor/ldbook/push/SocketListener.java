package cn.com.quarelor.ldbook.push;

/**
 * What BotConnection tells its owner about the link: it dropped (disConnectIM resets the
 * connection state) and a new connection should be tried (reConnect).
 */
public interface SocketListener {

    void disConnectIM();

    void reConnect();
}
