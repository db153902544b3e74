/*
 * Orders FileUploader part records by ascending partNum, so the server-reported parts are checked
 * against the file in sequence.
 */
package com.brinotro.xdd.yuan.api;

import java.util.Comparator;

final class PartComparator implements Comparator {

    final FileUploader.InitUploadRequest request;

    PartComparator(FileUploader.InitUploadRequest initUploadRequest) {
        this.request = initUploadRequest;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        FileUploader.PartInfo p1 = (FileUploader.PartInfo) lhs, p2 = (FileUploader.PartInfo) rhs;
        return p1.partNum - p2.partNum;
    }
}
