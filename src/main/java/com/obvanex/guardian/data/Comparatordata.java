package com.obvanex.guardian.data;

import java.util.Comparator;

/**
 * This is a raw comparator. Both arguments must be MsgData, or the casts throw ClassCastException.
 */
public class Comparatordata implements Comparator{

			public int compare(Object arg0, Object arg1) {
			MsgData user0 = (MsgData)arg0;
			MsgData user1 = (MsgData)arg1;
			// Sorts by the zero-padded yyyyMMdd-HHmmss text, so text order follows time order, to
			// the second.
			return user0.getdate().compareTo(user1.getdate());
		}
}
