/*
 * Hand-written binder interface for controlling listening playback. Stub unpacks incoming
 * transactions and calls the implementing methods, while Proxy packs calls into parcels for a
 * remote binder. asInterface chooses between the local Stub and a Proxy. Both sides must agree on
 * the descriptor, the transaction codes and the exact order of values in each parcel.
 */
package com.zallario.novel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalroro.common.bean.BookBean;

import java.util.List;

/**
 * 听书服务的 binder 接口，按 aidl 生成的样子手写（interface + Stub + Proxy）
 */
public interface IListenService extends IInterface {

  /** 从第 index 章章内位置 pos 起听这本书；chapterIds 为全书各章 id */
  void playChapter(int index, List<String> chapterIds, BookBean book, int pos, boolean autoPlay)
      throws RemoteException;

  /** 在听的这本书里从第 chapterIndex 章 chapterPos 处重新读 */
  void play(int chapterIndex, int chapterPos) throws RemoteException;

  /** 播放中暂停，暂停中继续 */
  void pause() throws RemoteException;

  /** 退出听书 */
  void stop() throws RemoteException;

  abstract class Stub extends Binder implements IListenService {
    /**
     * Proxy writes this as the interface token and onTransact checks it with enforceInterface, so
     * both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.zallario.novel.IListenService";
    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION; reordering them changes which method a
     * call reaches.
     */
    static final int TRANSACTION_playChapter = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;

    public Stub() {
      // Registers this object under the descriptor, so queryLocalInterface in asInterface finds it
      // within the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /** 同进程取本地对象，跨进程包一层 Proxy；null 得 null */
    public static IListenService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof IListenService) {
        return (IListenService) iin;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Answers the framework's descriptor query without reading any arguments.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // Unknown codes go to Binder's default handling before the token check.
      if (code < TRANSACTION_playChapter || code > TRANSACTION_stop) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      switch (code) {
        case TRANSACTION_playChapter: {
          int index = data.readInt();
          List<String> chapterIds = data.createStringArrayList();
          // A leading int flags whether a BookBean follows, matching the 1 or 0 that Proxy writes
          // before the book.
          BookBean book = data.readInt() != 0 ? BookBean.CREATOR.createFromParcel(data) : null;
          int pos = data.readInt();
          boolean autoPlay = data.readInt() != 0;
          playChapter(index, chapterIds, book, pos, autoPlay);
          break;
        }
        case TRANSACTION_play: {
          int chapterIndex = data.readInt();
          int chapterPos = data.readInt();
          play(chapterIndex, chapterPos);
          break;
        }
        case TRANSACTION_pause:
          pause();
          break;
        // The range check above leaves stop as the only other code.
        default:
          stop();
          break;
      }
      // Tells the caller the call finished without an exception; Proxy's readException consumes
      // this.
      reply.writeNoException();
      return true;
    }

    private static class Proxy implements IListenService {
      private final IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void playChapter(int index, List<String> chapterIds, BookBean book, int pos, boolean autoPlay)
          throws RemoteException {
        // Fields go in the exact order onTransact reads them: index, chapter ids, book flag and
        // book, pos, then autoPlay as 1 or 0.
        Parcel data = obtain();
        data.writeInt(index);
        data.writeStringList(chapterIds);
        if (book != null) {
          data.writeInt(1);
          book.writeToParcel(data, 0);
        } else {
          data.writeInt(0);
        }
        data.writeInt(pos);
        data.writeInt(autoPlay ? 1 : 0);
        call(TRANSACTION_playChapter, data);
      }

      @Override
      public void play(int chapterIndex, int chapterPos) throws RemoteException {
        Parcel data = obtain();
        data.writeInt(chapterIndex);
        data.writeInt(chapterPos);
        call(TRANSACTION_play, data);
      }

      @Override
      public void pause() throws RemoteException {
        call(TRANSACTION_pause, obtain());
      }

      @Override
      public void stop() throws RemoteException {
        call(TRANSACTION_stop, obtain());
      }

      private Parcel obtain() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
      }

      /**
       * Takes ownership of data and recycles both parcels even when the transaction throws.
       */
      private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          // Flag 0 makes the call synchronous, so the caller waits for the remote method to
          // return.
          mRemote.transact(code, data, reply, 0);
          // Rethrows an exception reported by the remote side.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
