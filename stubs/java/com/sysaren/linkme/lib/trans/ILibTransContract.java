/** Stand-in for the host's transfer library (lib.trans): the contract handing out the download manager. */
package com.sysaren.linkme.lib.trans;

import android.content.Context;

/**
 * 传输库入口
 */
public interface ILibTransContract {

    ITransMrg getITransMrg(Context context);

    class Factory {
        private static final ILibTransContract INSTANCE = new ILibTransContract() {
            @Override
            public ITransMrg getITransMrg(Context context) {
                return TransMrg.getInstance();
            }
        };

        public static ILibTransContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
