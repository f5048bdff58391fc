package com.sysaren.linkme.lib.biscms;

import android.os.Handler;
import android.os.Looper;

import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;
import com.sysaren.linkme.stubs.Settings;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's CMS configuration library (lib.biscms): the service behind
 * ILibBisCmsContract. POST Settings.server()/cms/flow (form jsessionid) answers
 * {"code":"200","items":[{"column":..,"open":..,"cfgValue":..,...}]}.
 */
final class CmsService implements ILibBisCmsContract {
    private volatile Map<ConfigConstant.Column, CmsItem> items = new EnumMap<>(ConfigConstant.Column.class);

    @Override
    public ConfigConstant.Item getItem(ConfigConstant.Column column) {
        return items.get(column);
    }

    @Override
    public boolean isOpen(ConfigConstant.Column column, boolean defaultValue) {
        CmsItem item = items.get(column);
        return item != null && item.open != null ? item.open : defaultValue;
    }

    @Override
    public void loadFlow(final LoaderCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = load();
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadComplete(success);
                        }
                    });
                }
            }
        }, "cms-flow").start();
    }

    /** Fetches the items; keeps them and answers true when the server answered code 200. */
    private boolean load() {
        final CmsResponse[] result = new CmsResponse[1];
        CmsRequest request = new CmsRequest(new IRequestCallBack<CmsResponse>() {
            @Override
            public void onResponse(BaseStatus status, CmsResponse response) {
                result[0] = status.isSuccessful() ? response : null;
            }
        });
        request.jsessionid = Settings.user();
        request.exec();
        CmsResponse response = result[0];
        if (response == null || !"200".equals(response.code) || response.items == null) {
            return false;
        }
        Map<ConfigConstant.Column, CmsItem> loaded = new EnumMap<>(ConfigConstant.Column.class);
        for (CmsItem item : response.items) {
            try {
                loaded.put(ConfigConstant.Column.valueOf(item.column), item);
            } catch (IllegalArgumentException | NullPointerException e) {
                // a column this module does not read
            }
        }
        items = loaded;
        return true;
    }

    static class CmsItem extends ConfigConstant.Item {
        String column;
        Boolean open;
    }

    static class CmsResponse {
        String code;
        List<CmsItem> items;
    }

    static class CmsRequest extends PARequest<CmsResponse> {
        @RequestParameter
        public String jsessionid;

        CmsRequest(IRequestCallBack<CmsResponse> callBack) {
            super(CmsResponse.class, callBack);
        }

        @Override
        protected String getReqMethod() {
            return "POST";
        }

        @Override
        protected String getReqUrl() {
            return Settings.server() + "/cms/flow";
        }
    }
}
