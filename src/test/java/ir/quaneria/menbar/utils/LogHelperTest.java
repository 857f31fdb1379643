/*
 * Checks that event properties split a lecture file URL into speaker, collection and lecture,
 * where the lecture is the file name before its first dot ("01.part.wav" gives "01"), and that a
 * null URL gives an empty object.
 */
package ir.quaneria.menbar.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @Test
    public void eventPropertiesNameSpeakerCollectionAndLecture() throws Exception {
        JSONObject properties = LogHelper.getEventProperties("http://api.example/files/rezaei/nahj/01.part.wav");
        assertEquals("rezaei", properties.getString("sokhanran"));
        assertEquals("nahj", properties.getString("collection"));
        assertEquals("01", properties.getString("sokhanrani"));
        assertEquals(0, LogHelper.getEventProperties(null).length());
    }
}
