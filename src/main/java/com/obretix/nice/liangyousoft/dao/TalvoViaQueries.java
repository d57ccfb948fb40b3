/*
 * Wraps each blocking static query on ProductionDao or RecordQuery in an RxJava 1 Observable that
 * emits that query's single result and then completes. Every method subscribes the caller's
 * ResultCallback at once, so the query starts on the call and the method returns before any result
 * arrives. The methods share no state. The returned Subscription is never kept, so a started query
 * cannot be cancelled from here, and its callback still fires after the caller's screen has gone
 * away.
 */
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

    /**
     * This method sets the pattern every other method repeats: build a one-shot Observable, run it
     * on an io thread, hand the outcome to the callback. Parameters are final because the
     * anonymous OnSubscribe captures them and reads them later on another thread.
     */
    public static void getTalvoViaSummary(final String workerNo, @NonNull ResultCallback<TalvoViaSummary> callback) {
        // Observable.create defers this body until subscription. Because subscribe(callback) is
        // chained at the end, the body starts at once on a Schedulers.io() thread.
        Observable.create(new Observable.OnSubscribe<TalvoViaSummary>() {
            @Override
            public void call(Subscriber<? super TalvoViaSummary> subscriber) {
                TalvoViaSummary summary = ProductionDao.getTalvoViaSummary(workerNo);
                // A null summary is emitted as is, since RxJava 1 permits null items, so the
                // callback's onNext sees null rather than an error.
                subscriber.onNext(summary);
                // onCompleted follows the single onNext. If the DAO call throws, neither runs, and
                // RxJava routes the exception to the callback's onError on the main thread.
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Keys the summary by barcode instead of worker number. Emission, threading and error delivery
     * are the same as getTalvoViaSummary.
     */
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

    /**
     * Hands the list for the card to onNext unchanged, so an empty list arrives as a normal result
     * and not through onError.
     */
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

    /**
     * The keyword is forwarded without trimming or a null check, so ProductionDao.listKuanHaos
     * alone decides what an empty or null keyword matches.
     */
    public static void listKuanHaos(final String keyword, @NonNull ResultCallback<List<KuanHao>> callback) {
        Observable.create(new Observable.OnSubscribe<List<KuanHao>>() {
            @Override
            public void call(Subscriber<? super List<KuanHao>> subscriber) {
                List<KuanHao> list = ProductionDao.listKuanHaos(keyword);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * multiGongXuMode is passed straight through. This wrapper has no branch of its own, so both
     * modes share one threading and callback path.
     */
    public static void listMultiGongXu(final String kuanHao, final String zhaHao,
            final boolean multiGongXuMode, @NonNull ResultCallback<List<MultiGongXu>> callback) {
        Observable.create(new Observable.OnSubscribe<List<MultiGongXu>>() {
            @Override
            public void call(Subscriber<? super List<MultiGongXu>> subscriber) {
                List<MultiGongXu> list = ProductionDao.listMultiGongXu(kuanHao, zhaHao, multiGongXuMode);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Takes no filter, so the callback gets whatever full list ProductionDao returns, in one
     * emission.
     */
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

    /**
     * Forwards zhaHao, lineCode and multiGongXuMode in the order given. The callback receives one
     * TalvoVia, which may be null if the DAO returns null.
     */
    public static void findTalvoVia(final String zhaHao,
            final String lineCode, final boolean multiGongXuMode, ResultCallback<TalvoVia> callback) {
        Observable.create(new Observable.OnSubscribe<TalvoVia>() {
            @Override
            public void call(Subscriber<? super TalvoVia> subscriber) {
                TalvoVia talvoVia = ProductionDao.findTalvoVia(zhaHao, lineCode, multiGongXuMode);
                subscriber.onNext(talvoVia);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * gongXuList is captured by reference and read later on an io thread. Changes the caller makes
     * to it after this call can therefore reach the query.
     */
    public static void findTalvoViaByGongXu(final String zhaHao, final String kuanHao,
            final List<MultiGongXu> gongXuList, ResultCallback<List<TalvoVia>> callback) {
        Observable.create(new Observable.OnSubscribe<List<TalvoVia>>() {
            @Override
            public void call(Subscriber<? super List<TalvoVia>> subscriber) {
                // The DAO takes the list first and zhaHao last, the reverse of this method's
                // parameters. Because kuanHao and zhaHao are both Strings, swapping them here
                // would compile and silently query the wrong keys.
                List<TalvoVia> zhaMas = ProductionDao.findTalvoViaByGongXu(gongXuList, kuanHao, zhaHao);
                subscriber.onNext(zhaMas);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Unlike findTalvoViaByGongXu, this forwards zhaHao, kuanHao and gongXuList in the same order
     * the method receives them.
     */
    public static void getWorkerNameByGongXu(final String zhaHao, final String kuanHao,
            final List<MultiGongXu> gongXuList, ResultCallback<String> callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String name = ProductionDao.getWorkerNameByGongXu(zhaHao, kuanHao, gongXuList);
                subscriber.onNext(name);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Looks the name up by zhaHao and line code. A null name reaches onNext as null.
     */
    public static void getWorkerNameByLine(final String zhaHao, final String lineCode, ResultCallback<String> callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String name = ProductionDao.getWorkerNameByLine(zhaHao, lineCode);
                subscriber.onNext(name);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Runs through RecordQuery instead of ProductionDao. chiMa and yanSe narrow the search and are
     * forwarded without checks.
     */
    public static void searchRecords(final String zhaHao, final String kuanHao,
            final List<MultiGongXu> gongXuList, final String chiMa, final String yanSe, ResultCallback<List<TalvoVia>> callback) {
        Observable.create(new Observable.OnSubscribe<List<TalvoVia>>() {
            @Override
            public void call(Subscriber<? super List<TalvoVia>> subscriber) {
                // RecordQuery takes the list first, then kuanHao, zhaHao, chiMa and yanSe. This
                // differs from the parameter order above, so keep each String in its own slot.
                List<TalvoVia> zhaMas = RecordQuery.searchRecords(gongXuList, kuanHao, zhaHao, chiMa, yanSe);
                subscriber.onNext(zhaMas);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * startDate and endDate are plain Strings passed unparsed. Whatever date format ProductionDao
     * expects is not checked here.
     */
    public static void findTalvoViaByDateRange(final String zhaHao, final String lineCode,
            final String workerId, final String startDate, final String endDate, ResultCallback<TalvoVia> callback) {
        Observable.create(new Observable.OnSubscribe<TalvoVia>() {
            @Override
            public void call(Subscriber<? super TalvoVia> subscriber) {
                TalvoVia talvoVia = ProductionDao.findTalvoViaByDateRange(zhaHao, lineCode, workerId, startDate, endDate);
                subscriber.onNext(talvoVia);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Failure can arrive two ways: a false result through onNext, or a thrown exception through
     * onError. Callers need to handle both to detect an unsaved list.
     */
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

    /**
     * The boolean from ProductionDao.signIn is delivered as is. A false result is a normal onNext
     * value, not an error.
     */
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

    /**
     * quantity and reason are forwarded as Strings without parsing, so any number format check
     * happens in ProductionDao.updateQuantity or not at all.
     */
    public static void updateQuantity(final String zhaHao, final String lineCode,
            final String workerId, final String startDate, final String endDate,
            final String reason, final String quantity,
            @NonNull ResultCallback<Boolean> callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean isValid = ProductionDao.updateQuantity(zhaHao, lineCode, workerId,
                        startDate, endDate, reason, quantity);
                subscriber.onNext(isValid);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Takes no input and delivers the DAO's list in one emission.
     */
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

    /**
     * Same worker and date-range keys as the paged queries below, but yields one ProductionSummary
     * instead of a list.
     */
    public static void getProductionSummary(final String workerNo, final String startDate,
            final String endDate, @NonNull ResultCallback<ProductionSummary> callback) {
        Observable.create(new Observable.OnSubscribe<ProductionSummary>() {
            @Override
            public void call(Subscriber<? super ProductionSummary> subscriber) {
                ProductionSummary summary = ProductionDao.getProductionSummary(workerNo, startDate, endDate);
                subscriber.onNext(summary);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * page and pageSize are forwarded unchanged, with no bounds check here. Each page request is
     * its own io query, so when several are in flight their callbacks can arrive in any order.
     */
    public static void listProductions(final String workerNo, final String startDate,
            final String endDate, final int page, final int pageSize,
            @NonNull ResultCallback<List<Production>> callback) {
        Observable.create(new Observable.OnSubscribe<List<Production>>() {
            @Override
            public void call(Subscriber<? super List<Production>> subscriber) {
                List<Production> list = ProductionDao.listProductions(workerNo, startDate, endDate, page, pageSize);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Same paging inputs as listProductions, but returns HuiZongEntity rows from
     * ProductionDao.listSummaryPage.
     */
    public static void listSummaryPage(final String workerNo, final String startDate,
            final String endDate, final int page, final int pageSize,
            @NonNull ResultCallback<List<HuiZongEntity>> callback) {
        Observable.create(new Observable.OnSubscribe<List<HuiZongEntity>>() {
            @Override
            public void call(Subscriber<? super List<HuiZongEntity>> subscriber) {
                List<HuiZongEntity> list = ProductionDao.listSummaryPage(workerNo, startDate, endDate, page, pageSize);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Fetches the TalvoViaMingXi rows for one zhaHao.
     */
    public static void listTalvoViaDetails(final String zhaHao, @NonNull ResultCallback<List<TalvoViaMingXi>> callback) {
        Observable.create(new Observable.OnSubscribe<List<TalvoViaMingXi>>() {
            @Override
            public void call(Subscriber<? super List<TalvoViaMingXi>> subscriber) {
                List<TalvoViaMingXi> list = ProductionDao.listTalvoViaDetails(zhaHao);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Takes the same arguments as listSummaryPage but calls ProductionDao.listSummaryPageBrief.
     * The two return the same element type.
     */
    public static void listSummaryPageBrief(final String workerNo, final String startDate,
            final String endDate, final int page, final int pageSize,
            @NonNull ResultCallback<List<HuiZongEntity>> callback) {
        Observable.create(new Observable.OnSubscribe<List<HuiZongEntity>>() {
            @Override
            public void call(Subscriber<? super List<HuiZongEntity>> subscriber) {
                List<HuiZongEntity> list = ProductionDao.listSummaryPageBrief(workerNo, startDate, endDate, page, pageSize);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    /**
     * Delivers ProductionDao.logout's boolean on the main thread. Nothing in this class holds
     * state for it to clear.
     */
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

    /**
     * The config tested here is the one passed in, not necessarily the active one.
     * DatabaseConfigDialog relies on this to check a config before saving it.
     */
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

    /**
     * Re-queries on every call, since nothing here caches the note.
     */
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

    /**
     * Re-queries on every call and hands the returned String to onNext on the main thread without
     * caching it.
     */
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

    /**
     * Takes no input and delivers the DAO's full settings list in one emission.
     */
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

    /**
     * Resolves one kuanHao String for a zhaHao. A null value arrives through onNext.
     */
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

    /**
     * Runs through RecordQuery and yields the String values for one kuanHao.
     */
    public static void listChiMas(final String kuanHao, ResultCallback<List<String>> callback) {
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                List<String> list = RecordQuery.listChiMas(kuanHao);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Same shape as listChiMas, reading RecordQuery.listYanSes for the given kuanHao.
     */
    public static void listYanSes(final String kuanHao, ResultCallback<List<String>> callback) {
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                List<String> list = RecordQuery.listYanSes(kuanHao);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
