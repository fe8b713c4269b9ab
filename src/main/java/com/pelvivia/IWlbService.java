/*
 * Defines a one-method binder interface that passes an event string across processes, using the
 * usual Android stub-and-proxy pattern. A caller obtains an IWlbService through asInterface. In
 * the same process that is the local Stub itself; otherwise it is a Proxy that writes the
 * descriptor token and the string into a Parcel and transacts. On the receiving side, onTransact
 * checks the token, reads the string and calls the Stub subclass's addEvent. It then writes an
 * empty no-exception reply, which the proxy reads back.
 */
package com.pelvivia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWlbService extends IInterface {

  void addEvent(String content) throws RemoteException;

  abstract class Stub extends Binder implements IWlbService {

    /**
     * Transaction code for addEvent; onTransact and Proxy must use the same number, or calls fall
     * through to Binder's default handling.
     */
    static final int TRANSACTION_addEvent = IBinder.FIRST_CALL_TRANSACTION;

    private static final String DESCRIPTOR = "com.pelvivia.IWlbService";

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.pelvivia.IWlbService interface, generating a proxy if needed.
     */
    public static IWlbService asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // queryLocalInterface returns non-null only when the binder lives in this process, so a
      // local caller skips parcel marshalling entirely.
      if (((iin != null) && (iin instanceof IWlbService))) {
        return ((IWlbService) iin);
      }
      return new Proxy(obj);
    }

    @Override public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_addEvent: {
          // Throws SecurityException if the parcel's token differs from DESCRIPTOR, rejecting
          // transactions written for another interface.
          data.enforceInterface(DESCRIPTOR);
          String _arg = data.readString();
          this.addEvent(_arg);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IWlbService {

      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override public void addEvent(String content) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(content);
          mRemote.transact(Stub.TRANSACTION_addEvent, _data, _reply, 0);
          // Rethrows here any exception that the remote addEvent recorded in the reply.
          _reply.readException();
        } finally {
          // Parcels come from a shared pool, so both are recycled in finally even when transact
          // throws.
          _reply.recycle();
          _data.recycle();
        }
      }

    }
  }
}
