/*
 * Lists the kinds of user action, from checks and tests to sharing, queries and time views.
 */
package com.auto.bean;

public enum OperationType {
	CarCheck, BmTest, GlTest, ZdTest, SoundTest, PeccancyQuery, AddMaintain, ESpeakMaintain, EditCarInfo, ShareMain, ShareProfesstionMain, ShareBmTest, ShareGlTest, ShareZdTest, ShareSoundTest, ShareTravel, ShareMonitor, ShareAnalyse, ShareCarCheck, NewDetail, NewsSupport, TimeTravel, TimeMonitor, FaultCodeQuery
}
