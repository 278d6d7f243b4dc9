/*
 * Defines the callback binder that screens pass to registerCallback so the service can push
 * updates back. The service gets it through this Stub's asInterface inside IMaikrVPNService's
 * onTransact, usually as a Proxy. The Proxy writes the token and arguments and sends them with
 * FLAG_ONEWAY, so each call returns without waiting and no reply Parcel is made. The screen's Stub
 * subclass receives them in onTransact, checks the token, reads the fields in the same order and
 * calls the matching method, writing nothing back.
 */
package com.alrilor.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback from the VPN service to its screens, all calls one-way: the state (as
 * State.getIndex) with an extra text, traffic counts, IPC packets as JSON text, and the plain
 * status. The Stub receives calls and the Proxy sends them.
 */
public interface IMaikrVPNServiceCallback extends IInterface {
    /**
     * Must equal the string the Proxy writes as its token, or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.alrilor.android.aidl.IMaikrVPNServiceCallback";

    public static abstract class Stub extends Binder implements IMaikrVPNServiceCallback {
        /**
         * Transaction codes must match between Proxy and Stub.onTransact.
         */
        public static final int TRANSACTION_stateChanged = 1;
        public static final int TRANSACTION_trafficUpdated = 2;
        public static final int TRANSACTION_info = 3;
        public static final int TRANSACTION_onStatusChanged = 4;

        public static class Proxy implements IMaikrVPNServiceCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void stateChanged(int state, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // state is written first and extra second, and onTransact reads them back in
                    // that order.
                    _data.writeInt(state);
                    _data.writeString(extra);
                    // Flag 1 is IBinder.FLAG_ONEWAY: no reply is awaited.
                    this.mRemote.transact(TRANSACTION_stateChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // A one-way call has only the data Parcel, and it is recycled whether or not
                    // transact throws.
                    _data.recycle();
                }
            }

            /**
             * The four longs are written in parameter order; changing the order on one side only
             * would swap the values silently.
             */
            public void trafficUpdated(long sessionID, long txBytesPerSec, long rxBytesPerSec, long txPackets) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(sessionID);
                    _data.writeLong(txBytesPerSec);
                    _data.writeLong(rxBytesPerSec);
                    _data.writeLong(txPackets);
                    this.mRemote.transact(TRANSACTION_trafficUpdated, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void info(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(message);
                    this.mRemote.transact(TRANSACTION_info, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onStatusChanged(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(status);
                    this.mRemote.transact(TRANSACTION_onStatusChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * A null binder gives null; a binder in the same process gives its own Stub, and any other
         * is wrapped in a Proxy.
         */
        public static IMaikrVPNServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in the same process returns its local Stub; any other is wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IMaikrVPNServiceCallback)) {
                return new Proxy(obj);
            }
            return (IMaikrVPNServiceCallback) iInterface;
        }

        public Stub() {
            // Registering this under DESCRIPTOR is what lets asInterface return the Stub directly
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_stateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments from left to right, so readInt and then readString
                    // match the order they were written in.
                    stateChanged(data.readInt(), data.readString());
                    // No writeNoException here, since the caller awaits no reply.
                    return true;
                case TRANSACTION_trafficUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation reads the four longs in the order the Proxy wrote
                    // them.
                    trafficUpdated(data.readLong(), data.readLong(), data.readLong(), data.readLong());
                    return true;
                case TRANSACTION_info:
                    data.enforceInterface(DESCRIPTOR);
                    info(data.readString());
                    return true;
                case TRANSACTION_onStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onStatusChanged(data.readInt());
                    return true;
                // Answers the platform's descriptor query, which carries no token to check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Calls that arrive through a binder run on a binder thread of the receiving process, not on
     * its main thread.
     */
    void stateChanged(int state, String extra) throws RemoteException;

    void trafficUpdated(long sessionID, long txBytesPerSec, long rxBytesPerSec, long txPackets) throws RemoteException;

    void info(String message) throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;
}
