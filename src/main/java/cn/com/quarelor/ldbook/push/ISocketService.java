/*
 * Binder plumbing for three calls. A client gets an ISocketService from asInterface, which returns
 * the service object itself in the same process or a Proxy around the IBinder otherwise. The Proxy
 * writes each call into a Parcel under a transaction code, and Stub.onTransact on the service side
 * reads it back, calls the abstract method and writes the reply. Both sides must agree on the
 * descriptor, the codes and the field order, or calls fail or misread data.
 */
package cn.com.quarelor.ldbook.push;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The socket service's binder interface (what aidl would generate for: int request(in Bundle),
 * void logout(), void checkSocket()), written out by hand as its Stub and Proxy.
 */
public interface ISocketService extends IInterface {

    int request(Bundle mBundle) throws RemoteException;

    void logout() throws RemoteException;

    void checkSocket() throws RemoteException;

    abstract class Stub extends Binder implements ISocketService {
        private static final String DESCRIPTOR = "cn.com.quarelor.ldbook.push.ISocketService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION; reordering them breaks callers built against
         * the old numbering.
         */
        static final int TRANSACTION_request = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_checkSocket = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it directly, with no marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISocketService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISocketService) {
                return (ISocketService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, and it carries no
                // interface token to check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_request: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int flag of 0 means a null Bundle; any other value means a Bundle
                    // follows, which matches what Proxy.request writes.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int result = request(bundle);
                    // writeNoException must come before the result, because Proxy.request calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_logout:
                    data.enforceInterface(DESCRIPTOR);
                    logout();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkSocket:
                    data.enforceInterface(DESCRIPTOR);
                    checkSocket();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISocketService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int request(Bundle mBundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (mBundle != null) {
                        data.writeInt(1);
                        mBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_request, data, reply, 0);
                    // readException rethrows an exception the service reported, so readInt runs
                    // only on success; the finally block returns both parcels to the pool either
                    // way.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                call(TRANSACTION_logout);
            }

            @Override
            public void checkSocket() throws RemoteException {
                call(TRANSACTION_checkSocket);
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // logout and checkSocket send only the token and read back no value.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
