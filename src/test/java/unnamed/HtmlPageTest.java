package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlPageTest {

    @Test
    public void offerPageBecomesTitleTextAndLink() throws Exception {
        HtmlParser parser = new HtmlParser("text/html; charset=utf-8");
        String html = "<html><head><title>Offer</title></head><body>"
                + "<p>Choose<br/><a href=\"http://127.0.0.1/buy?m=1\">Monthly</a></p></body></html>";
        assertEquals(0, parser.parse(html.getBytes("UTF-8")));
        Page page = parser.page;
        assertEquals("Offer", new String(page.getTitle(), "UTF-8"));
        assertEquals(2, page.charset);
        ElementList paragraph = (ElementList) page.getItem(0);
        assertEquals(BaseConfig.TYPE_TEXT, paragraph.get(0).type);
        assertEquals("Choose", new String(paragraph.get(0).value, "UTF-8"));
        ByteRecord link = (ByteRecord) paragraph.get(2);
        assertEquals(BaseConfig.TYPE_LINK, link.type);
        assertEquals("Monthly", new String(link.value, "UTF-8"));
        assertEquals("http://127.0.0.1/buy?m=1", new String(link.bytes, "UTF-8"));
    }
}
