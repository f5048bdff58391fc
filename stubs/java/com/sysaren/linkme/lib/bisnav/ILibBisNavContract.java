package com.sysaren.linkme.lib.bisnav;

/**
 * Stand-in for the host's page router (lib.bisnav): hands out page jumpers.
 */
public interface ILibBisNavContract {

    /** A new jumper on each call. */
    IPageJumper newPageJumper();

    class Factory {
        private static final ILibBisNavContract INSTANCE = new ILibBisNavContract() {
            @Override
            public IPageJumper newPageJumper() {
                return new PageJumper();
            }
        };

        public static ILibBisNavContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
