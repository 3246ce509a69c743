package com.ixrito.app.net.google;

import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the image search reply GoogleHandler asks for:
 * {"responseData":{"results":[{"unescapedUrl","tbUrl","titleNoFormatting","contentNoFormatting"}]},
 * "responseStatus":200,"responseDetails":null}
 */
public class GoogleResult {
    private ResponseData responseData;
    private Integer responseStatus;
    private String responseDetails;

    public static class ResponseData {
        private List<Result> results;
    }

    public static class Result {
        private String unescapedUrl;
        private String tbUrl;
        private String titleNoFormatting;
        private String contentNoFormatting;
    }

    /**
     * Turns the results into image items numbered from the page offset _start (start + 1, start +
     * 2, ...), so the last id can be sent back as the next offset. Return code 101 when the reply
     * held results, else 201.
     */
    public static ContentResult convert(GoogleResult _result, String _start) {
        ContentResult result = new ContentResult();
        List<ImageItem> items = new ArrayList<>();
        result.setItems(items);
        result.setReturnCode(201);
        if (_result.responseData != null && _result.responseData.results != null) {
            int start = Integer.decode(_start);
            for (int i = 0; i < _result.responseData.results.size(); i++) {
                Result r = _result.responseData.results.get(i);
                items.add(new ImageItem(String.valueOf(start + i + 1), ImageItem.TYPE_IMAGE, 0l, 0l,
                        r.titleNoFormatting, r.contentNoFormatting, r.unescapedUrl, r.tbUrl));
            }
            result.setReturnCode(101);
        }
        return result;
    }

    @Override
    public String toString() {
        return "GoogleResult{" +
                "responseStatus=" + responseStatus +
                ", responseDetails='" + responseDetails + '\'' +
                ", results=" + (responseData != null && responseData.results != null ? responseData.results.size() : 0) +
                '}';
    }
}
