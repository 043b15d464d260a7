package com.zallario.novel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 听书服务的 binder 接口（最简：只有 asInterface；方法由听书一期补全）
 */
public interface IListenService extends IInterface {

  abstract class Stub extends Binder implements IListenService {
    private static final String DESCRIPTOR = "com.zallario.novel.IListenService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /** 同进程的服务直接取本地对象，其他情况（含 null）返回 null */
    public static IListenService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      return local instanceof IListenService ? (IListenService) local : null;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
