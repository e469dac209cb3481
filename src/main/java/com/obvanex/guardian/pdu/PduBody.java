package com.obvanex.guardian.pdu;

import java.util.ArrayList;
import java.util.List;

/** 彩信消息体 */
public class PduBody {
	private final List<PduPart> mParts = new ArrayList<PduPart>();

	void addPart(PduPart part) {
		mParts.add(part);
	}

	public int getPartsNum() {
		return mParts.size();
	}

	public PduPart getPart(int index) {
		return mParts.get(index);
	}
}
