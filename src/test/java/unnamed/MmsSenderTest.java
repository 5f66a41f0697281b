package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MmsSenderTest {
    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    @Test
    public void eachRecipientGetsTheMessageWithItsParts() throws Exception {
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        File outbox = Files.createTempDirectory("outbox").toFile();
        System.setProperty("mms.outbox.dir", outbox.getPath());
        MessageForm form = new MessageForm();
        form.setImage(Image.createImage(4, 3));
        form.appendRecipient("13812345678");
        form.appendRecipient("+8613900000000");
        form.bodyField.setText("在这里见");
        new MmsSender(form, new ComposeScreen(null)).run();
        assertEquals("To: mms://13812345678\nSubject: \nPart: id0.png image/png null " + new File(outbox, "1/id0.png").length()
                + "\nPart: id1.plain text/plain UTF-8 12\n", read(outbox, "1/message.txt"));
        assertEquals(3, ImageIO.read(new File(outbox, "1/id0.png")).getHeight());
        assertEquals("在这里见", read(outbox, "1/id1.plain"));
        assertEquals("To: mms://13900000000", read(outbox, "2/message.txt").substring(0, 21));
    }
}
