/*
 * Defines a Binder IPC contract for one-way callbacks that report a state change with a profile
 * name, and traffic figures for a session. On the sending side, Proxy writes each call's arguments
 * into a Parcel and sends it through the remote IBinder. On the receiving side, Stub.onTransact
 * reads them back in the same order and invokes the subclass's implementation. asInterface picks a
 * same-process object or a Proxy, and a process-wide default implementation receives calls whose
 * transact returns false.
 */
package com.alrilor.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAlriLorServiceCallback extends IInterface {
    /**
     * Written as the interface token ahead of every call's arguments and checked by
     * enforceInterface on receipt, so both sides must use the same string.
     */
    String DESCRIPTOR = "com.alrilor.android.aidl.IAlriLorServiceCallback";

    public static abstract class Stub extends Binder implements IAlriLorServiceCallback {
        /**
         * Proxy passes the literal codes 1 and 2 to transact, so these values must stay in step
         * with those calls.
         */
        public static final int TRANSACTION_stateChanged = 1;
        public static final int TRANSACTION_trafficUpdated = 2;

        public static class Proxy implements IAlriLorServiceCallback {
            /**
             * Process-wide fallback shared by every Proxy, stored once through
             * Stub.setDefaultImpl.
             */
            public static IAlriLorServiceCallback sDefaultImpl;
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

            public void stateChanged(int state, String profileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeString(profileName);
                    // Flag 1 is the one-way flag and no reply parcel is given, so the call returns
                    // without waiting for the receiver; only a false result falls through to the
                    // default implementation.
                    if (!this.mRemote.transact(1, _data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().stateChanged(state, profileName);
                        }
                    }
                } finally {
                    // Runs even when transact throws, so the pooled parcel is always returned.
                    _data.recycle();
                }
            }

            public void trafficUpdated(long sessionID, long txBytesPerSec, long rxBytesPerSec, long txPackets) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The four longs must be written in exactly the order onTransact reads them,
                    // or the values land in the wrong parameters.
                    _data.writeLong(sessionID);
                    _data.writeLong(txBytesPerSec);
                    _data.writeLong(rxBytesPerSec);
                    _data.writeLong(txPackets);
                    if (!this.mRemote.transact(2, _data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().trafficUpdated(sessionID, txBytesPerSec, rxBytesPerSec, txPackets);
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder and the local object itself when it lives in this
         * process, which skips marshalling; any other binder is wrapped in a Proxy.
         */
        public static IAlriLorServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IAlriLorServiceCallback)) {
                return new Proxy(obj);
            }
            return (IAlriLorServiceCallback) iInterface;
        }

        public static IAlriLorServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A second call after a non-null value is stored throws, while a null argument stores
         * nothing and returns false.
         */
        public static boolean setDefaultImpl(IAlriLorServiceCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it when caller
            // and receiver share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_stateChanged /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    stateChanged(data.readInt(), data.readString());
                    return true;
                case TRANSACTION_trafficUpdated /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    trafficUpdated(data.readLong(), data.readLong(), data.readLong(), data.readLong());
                    return true;
                // For this code the stub writes DESCRIPTOR into the reply instead of dispatching a
                // callback.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null, usable as a fallback that ignores every
     * callback.
     */
    public static class Default implements IAlriLorServiceCallback {
        public IBinder asBinder() {
            return null;
        }

        public void stateChanged(int state, String profileName) {
        }

        public void trafficUpdated(long sessionID, long txBytesPerSec, long rxBytesPerSec, long txPackets) {
        }
    }

    void stateChanged(int state, String profileName) throws RemoteException;

    void trafficUpdated(long sessionID, long txBytesPerSec, long rxBytesPerSec, long txPackets) throws RemoteException;
}
