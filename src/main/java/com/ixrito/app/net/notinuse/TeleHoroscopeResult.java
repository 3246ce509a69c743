/*
 * Gson model for one sign's horoscope reply. The top-level DATA object holds the SIGN name and a
 * DESC list, and each DESC entry carries a NAME and the horoscope text under @values.
 * TeleHoroscopeHandler parses each reply into this class and calls flash, which copies text from
 * the DESC list into that sign's ImageItem.
 */
package com.ixrito.app.net.notinuse;

import com.google.gson.annotations.SerializedName;
import com.ixrito.app.net.model.ImageItem;

import java.util.List;

public class TeleHoroscopeResult {

    /**
     * Null when the reply has no DATA key; flash then leaves the item unchanged.
     */
    @SerializedName("DATA")
    private Data data;

    public static class Sign {
        @SerializedName("@values")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Sign{" +
                    "name='" + name + '\'' +
                    '}';
        }
    }

    public static class Desc {
        @SerializedName("@values")
        private String horoscope;

        @SerializedName("NAME")
        private String type;

        public String getHoroscope() {
            return horoscope;
        }

        public void setHoroscope(String horoscope) {
            this.horoscope = horoscope;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Desc{" +
                    "horoscope='" + horoscope + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    public static class Data {
        @SerializedName("SIGN")
        private Sign sign = null;

        @SerializedName("DESC")
        private List<Desc> categories;

        public Sign getSign() {
            return sign;
        }

        public void setSign(Sign sign) {
            this.sign = sign;
        }

        public List<Desc> getCategories() {
            return categories;
        }

        public void setCategories(List<Desc> categories) {
            this.categories = categories;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "sign=" + sign +
                    ", categories=" + categories +
                    '}';
        }
    }

    /**
     * Writes into imageItem's message: sort below 4 picks the DESC entry at that index, sort 4
     * joins all entries, and sort above 4 changes nothing.
     */
    public void flash(ImageItem imageItem, int _sort) {
        try {
            if (data != null) {
                List<Desc> categories = data.getCategories();
                if (categories != null) {
                    if (_sort < 4) {
                        // If the list has fewer than sort + 1 entries, get throws and the catch
                        // below leaves the message as it was.
                        Desc desc = categories.get(_sort);
                        if (desc != null) {
                            imageItem.setMsg(desc.getHoroscope());
                        }
                    } else if (_sort == 4) {
                        // combine all categories into one message
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < categories.size(); i++) {
                            Desc desc = categories.get(i);
                            sb.append(desc.getType() + ":\n");
                            sb.append(desc.getHoroscope());
                            sb.append("\n\n");
                        }
                        imageItem.setMsg(sb.toString());
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing index or a null entry, is printed and swallowed, so
            // the handler's callback still goes on to count the request as finished.
            e.printStackTrace();
        }
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HoroscopeTeleResult{" +
                "data=" + data +
                '}';
    }
}
