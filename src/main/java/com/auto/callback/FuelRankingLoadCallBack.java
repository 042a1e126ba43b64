/*
 * Callback interface that tells a listener ranking data has finished loading, passing an int type.
 */
package com.auto.callback;

public interface FuelRankingLoadCallBack {
    void loadDataOver(int pType);//加载Ranking完毕，当前正在的界面
}
