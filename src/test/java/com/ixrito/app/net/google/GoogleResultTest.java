/*
 * Checks how a parsed image search reply becomes a ContentResult. Gson reads the reply into
 * GoogleResult, and GoogleResult.convert takes it with the page offset as a string. A reply with
 * results and status 200 gives return code 101 and one ImageItem per result, carrying the result's
 * title, content and both URLs. A reply with null data and status 403 gives code 201 and no items.
 */
package com.ixrito.app.net.google;

import com.google.gson.Gson;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.model.ImageItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * GoogleHandler's image search reply, parsed by Gson as its request does, becomes the items of the
 * card list: numbered on from the page's offset, so the last id is the next page's offset.
 */
public class GoogleResultTest {

    @Test
    public void aSearchReplyBecomesItemsNumberedFromItsOffsetAndAFailedOneEndsTheList() {
        String reply = "{\"responseData\":{\"results\":["
                + "{\"unescapedUrl\":\"http://pictures.example/a.jpg\",\"tbUrl\":\"http://pictures.example/a_tb.jpg\","
                + "\"titleNoFormatting\":\"First\",\"contentNoFormatting\":\"The first one\"},"
                + "{\"unescapedUrl\":\"http://pictures.example/b.jpg\",\"tbUrl\":\"http://pictures.example/b_tb.jpg\","
                + "\"titleNoFormatting\":\"Second\",\"contentNoFormatting\":\"The second one\"}]},"
                + "\"responseDetails\":null,\"responseStatus\":200}";
        // With offset "8" the two results get ids "9" and "10". Each id is the offset plus the
        // result's place counted from one, as the checks on both items show.
        ContentResult page = GoogleResult.convert(new Gson().fromJson(reply, GoogleResult.class), "8");
        assertEquals(101, page.getReturnCode());
        assertEquals(2, page.getItems().size());
        ImageItem second = page.getItems().get(1);
        assertEquals("10", second.getId());
        assertEquals(ImageItem.TYPE_IMAGE, second.getType().intValue());
        assertEquals("Second", second.getTitle());
        assertEquals("The second one", second.getMsg());
        assertEquals("http://pictures.example/b.jpg", second.getImageUrl());
        assertEquals("http://pictures.example/b_tb.jpg", second.getThumbUrl());
        assertEquals("9", page.getItems().get(0).getId());

        String refused = "{\"responseData\":null,\"responseDetails\":\"This API is no longer available.\",\"responseStatus\":403}";
        page = GoogleResult.convert(new Gson().fromJson(refused, GoogleResult.class), "0");
        assertEquals(201, page.getReturnCode());
        assertTrue(page.getItems().isEmpty());
    }
}
