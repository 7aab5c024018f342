/*
 * Reads all saved RecordData rows through RecordData.listAll, sorted by the ID column.
 */
package com.base.tools;

import com.base.app.data.RecordData;

import java.util.List;

public class SQLiteManager {

    /**
     * Every saved RecordData, in the order saved.
     */
    public static List<RecordData> getRecordDataListAll() {
        return RecordData.listAll(RecordData.class, "ID");
    }
}
