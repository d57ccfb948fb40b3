package com.obretix.nice.liangyousoft.dao;

import android.support.annotation.NonNull;

import base.lib.android.core.app.callback.ResultCallback;

import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;
import com.obretix.nice.liangyousoft.data.entities.FixedGongXuSetting;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.data.entities.HuiZongEntity;
import com.obretix.nice.liangyousoft.data.entities.KuanHao;
import com.obretix.nice.liangyousoft.data.entities.ModifyDataCause;
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu;
import com.obretix.nice.liangyousoft.data.entities.Production;
import com.obretix.nice.liangyousoft.data.entities.ProductionSummary;
import com.obretix.nice.liangyousoft.data.entities.TalvoVia;
import com.obretix.nice.liangyousoft.data.entities.TalvoViaMingXi;
import com.obretix.nice.liangyousoft.data.entities.TalvoViaSummary;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs each query on a background scheduler and delivers the result to the callback on the main thread.
 */
public class TalvoViaQueries {

    public static void getTalvoViaSummary(final String barcode, @NonNull ResultCallback<TalvoViaSummary> callback) {
        Observable.create(new Observable.OnSubscribe<TalvoViaSummary>() {
            @Override
            public void call(Subscriber<? super TalvoViaSummary> subscriber) {
                TalvoViaSummary summary = ProductionDao.getTalvoViaSummary(barcode);
                subscriber.onNext(summary);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void getTalvoViaSummaryByBarcode(final String barcode, @NonNull ResultCallback<TalvoViaSummary> callback) {
        Observable.create(new Observable.OnSubscribe<TalvoViaSummary>() {
            @Override
            public void call(Subscriber<? super TalvoViaSummary> subscriber) {
                TalvoViaSummary summary = ProductionDao.getTalvoViaSummaryByBarcode(barcode);
                subscriber.onNext(summary);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void listGongXuByCard(final String card, @NonNull ResultCallback<List<FixedGongXuSetting>> callback) {
        Observable.create(new Observable.OnSubscribe<List<FixedGongXuSetting>>() {
            @Override
            public void call(Subscriber<? super List<FixedGongXuSetting>> subscriber) {
                List<FixedGongXuSetting> list = ProductionDao.listGongXuByCard(card);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void listKuanHaos(final String gongXuHao, @NonNull ResultCallback<List<KuanHao>> callback) {
        Observable.create(new Observable.OnSubscribe<List<KuanHao>>() {
            @Override
            public void call(Subscriber<? super List<KuanHao>> subscriber) {
                List<KuanHao> list = ProductionDao.listKuanHaos(gongXuHao);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void listMultiGongXu(final String code, final String employeeId,
            final boolean includeGroup, @NonNull ResultCallback<List<MultiGongXu>> callback) {
        Observable.create(new Observable.OnSubscribe<List<MultiGongXu>>() {
            @Override
            public void call(Subscriber<? super List<MultiGongXu>> subscriber) {
                List<MultiGongXu> list = ProductionDao.listMultiGongXu(code, employeeId, includeGroup);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void listAllGongXuSettings(@NonNull ResultCallback<List<FixedGongXuSetting>> callback) {
        Observable.create(new Observable.OnSubscribe<List<FixedGongXuSetting>>() {
            @Override
            public void call(Subscriber<? super List<FixedGongXuSetting>> subscriber) {
                List<FixedGongXuSetting> list = ProductionDao.listAllGongXuSettings();
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void findTalvoVia(final String barcode,
            final String employeeId, final boolean includeGroup, ResultCallback<TalvoVia> callback) {
        Observable.create(new Observable.OnSubscribe<TalvoVia>() {
            @Override
            public void call(Subscriber<? super TalvoVia> subscriber) {
                TalvoVia talvoVia = ProductionDao.findTalvoVia(barcode, employeeId, includeGroup);
                subscriber.onNext(talvoVia);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void findTalvoViaByGongXu(final String employeeId, final String barcode,
            final List<MultiGongXu> gongXuList, ResultCallback<List<TalvoVia>> callback) {
        Observable.create(new Observable.OnSubscribe<List<TalvoVia>>() {
            @Override
            public void call(Subscriber<? super List<TalvoVia>> subscriber) {
                List<TalvoVia> zhaMas = ProductionDao.findTalvoViaByGongXu(gongXuList, barcode, employeeId);
                subscriber.onNext(zhaMas);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void getWorkerNameByGongXu(final String employeeId, final String barcode,
            final List<MultiGongXu> gongXuList, ResultCallback<String> callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String name = ProductionDao.getWorkerNameByGongXu(employeeId, barcode, gongXuList);
                subscriber.onNext(name);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void getWorkerNameByLine(final String employeeId, final String line, ResultCallback<String> callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String name = ProductionDao.getWorkerNameByLine(employeeId, line);
                subscriber.onNext(name);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void searchRecords(final String employeeId, final String lineId,
            final List<MultiGongXu> gongXuList, final String keyword, final String date, ResultCallback<List<TalvoVia>> callback) {
        Observable.create(new Observable.OnSubscribe<List<TalvoVia>>() {
            @Override
            public void call(Subscriber<? super List<TalvoVia>> subscriber) {
                List<TalvoVia> zhaMas = RecordQuery.searchRecords(gongXuList, lineId, employeeId, keyword, date);
                subscriber.onNext(zhaMas);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void findTalvoViaByDateRange(final String employeeId, final String barcode,
            final String gongxu, final String startDate, final String endData, ResultCallback<TalvoVia> callback) {
        Observable.create(new Observable.OnSubscribe<TalvoVia>() {
            @Override
            public void call(Subscriber<? super TalvoVia> subscriber) {
                TalvoVia talvoVia = ProductionDao.findTalvoViaByDateRange(employeeId, barcode, gongxu, startDate, endData);
                subscriber.onNext(talvoVia);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void saveZhaMas(final List<TalvoVia> zhaMas, ResultCallback<Boolean> callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = ProductionDao.saveZhaMas(zhaMas);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void signIn(final String employeeId, @NonNull ResultCallback<Boolean> callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean isValid = ProductionDao.signIn(employeeId);
                subscriber.onNext(isValid);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void updateQuantity(final String recordId, final String quantity,
            final String hours, final String causeId, final String operatorId,
            final String adminPassword, final String adminMobilePassword,
            @NonNull ResultCallback<Boolean> callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean isValid = ProductionDao.updateQuantity(recordId, quantity, hours, causeId, operatorId,
                        adminPassword, adminMobilePassword);
                subscriber.onNext(isValid);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void listModifyDataCauses(@NonNull ResultCallback<List<ModifyDataCause>> callback) {
        Observable.create(new Observable.OnSubscribe<List<ModifyDataCause>>() {
            @Override
            public void call(Subscriber<? super List<ModifyDataCause>> subscriber) {
                List<ModifyDataCause> list = ProductionDao.listModifyDataCauses();
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void getProductionSummary(final String code, final String date,
            final String employeeId, @NonNull ResultCallback<ProductionSummary> callback) {
        Observable.create(new Observable.OnSubscribe<ProductionSummary>() {
            @Override
            public void call(Subscriber<? super ProductionSummary> subscriber) {
                ProductionSummary summary = ProductionDao.getProductionSummary(code, date, employeeId);
                subscriber.onNext(summary);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void listProductions(final String gongXuCode, final String date,
            final String employeeId, final int startCount, final int pageSize,
            @NonNull ResultCallback<List<Production>> callback) {
        Observable.create(new Observable.OnSubscribe<List<Production>>() {
            @Override
            public void call(Subscriber<? super List<Production>> subscriber) {
                List<Production> list = ProductionDao.listProductions(gongXuCode, date, employeeId, startCount, pageSize);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void listSummaryPage(final String line, final String code,
            final String date, final int currentCount, final int pageSize,
            @NonNull ResultCallback<List<HuiZongEntity>> callback) {
        Observable.create(new Observable.OnSubscribe<List<HuiZongEntity>>() {
            @Override
            public void call(Subscriber<? super List<HuiZongEntity>> subscriber) {
                List<HuiZongEntity> list = ProductionDao.listSummaryPage(line, code, date, currentCount, pageSize);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void listTalvoViaDetails(final String code, @NonNull ResultCallback<List<TalvoViaMingXi>> callback) {
        Observable.create(new Observable.OnSubscribe<List<TalvoViaMingXi>>() {
            @Override
            public void call(Subscriber<? super List<TalvoViaMingXi>> subscriber) {
                List<TalvoViaMingXi> list = ProductionDao.listTalvoViaDetails(code);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void listSummaryPageBrief(final String line, final String code,
            final String date, final int currentCount, final int pageSize,
            @NonNull ResultCallback<List<HuiZongEntity>> callback) {
        Observable.create(new Observable.OnSubscribe<List<HuiZongEntity>>() {
            @Override
            public void call(Subscriber<? super List<HuiZongEntity>> subscriber) {
                List<HuiZongEntity> list = ProductionDao.listSummaryPageBrief(line, code, date, currentCount, pageSize);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void logout(@NonNull ResultCallback<Boolean> callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = ProductionDao.logout();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void testConnection(final DatabaseConfig config, ResultCallback<Boolean> callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = ProductionDao.testConnection(config);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    public static void getAdminNote(ResultCallback<String> callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String note = ProductionDao.getAdminNote();
                subscriber.onNext(note);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getAdminMobilePassword(ResultCallback<String> callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String key = ProductionDao.getAdminMobilePassword();
                subscriber.onNext(key);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void listYuanGongSettings(ResultCallback<List<FixedYuanGongSetting>> callback) {
        Observable.create(new Observable.OnSubscribe<List<FixedYuanGongSetting>>() {
            @Override
            public void call(Subscriber<? super List<FixedYuanGongSetting>> subscriber) {
                List<FixedYuanGongSetting> list = ProductionDao.listYuanGongSettings();
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getKuanHao(final String zhaHao, ResultCallback<String> callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String value = ProductionDao.getKuanHao(zhaHao);
                subscriber.onNext(value);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void listNamesByKey(final String employeeId, ResultCallback<List<String>> callback) {
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                List<String> list = RecordQuery.listNamesByKey(employeeId);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void listCodesByKey(final String keyword, ResultCallback<List<String>> callback) {
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                List<String> list = RecordQuery.listCodesByKey(keyword);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
