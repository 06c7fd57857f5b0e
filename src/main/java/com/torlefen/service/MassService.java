/*
 * Calls on a project server whose base URL the caller passes in, one method per server function;
 * each only names the function and pairs argument names with values, and the reply arrives in the
 * subclass's InvokeResult keyed by the same function name.
 */
package com.torlefen.service;

/**
 * 项目服务器的WebService(MobileService/mobile.asmx), 地址由所选区域给出
 */
public abstract class MassService extends WebService {

	public MassService(String url) {
		super(url);
	}

	public void NoticeList(int prjID) {
		Invoke("NoticeList", "prjID", prjID);
	}

	public void GetSigningRate(int prjID) {
		Invoke("GetSigningRate", "prjID", prjID);
	}

	public void NewsList(int prjID) {
		Invoke("NewsList", "prjID", prjID);
	}

	public void NewsDetail(int spbID) {
		Invoke("NewsDetail", "spbID", spbID);
	}

	public void QuestList(int prjID) {
		Invoke("QuestList", "prjID", prjID);
	}

	public void VilageList(int prjID) {
		Invoke("VilageList", "prjID", prjID);
	}

	public void VilageDetail(int spbID) {
		Invoke("VilageDetail", "spbID", spbID);
	}

	public void JudgeList(int prjID, String code) {
		Invoke("JudgeList", "prjID", prjID, "code", code);
	}

	public void SubmitJudge(int parseID, int jbrcqqkID, String code, int grade, String comment) {
		// Names and values alternate, so the order here must keep each name directly before its
		// value.
		Invoke("SubmitJudge", "parseID", parseID, "jbrcqqkID", jbrcqqkID, "code", code, "grade", grade,
				"comment", comment);
	}

	public void GetCqqk(int prjID, String code) {
		Invoke("GetCqqk", "prjID", prjID, "code", code);
	}
}
