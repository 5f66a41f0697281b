/*
 * Checks that ContactBook turns a text contact file into one entry per number, each shown as
 * number(name).
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

public class ContactBookTest {
    private static Vector entriesOf(String book) throws Exception {
        File file = File.createTempFile("contacts", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), book.getBytes("UTF-8"));
        System.setProperty("pim.contacts.file", file.getPath());
        Field instance = ContactBook.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private singleton makes getInstance build a new book from the file just
        // named in the system property, instead of reusing one an earlier test read.
        instance.set(null, null);
        return ContactBook.getInstance().getContacts();
    }

    @Test
    public void everyNumberBecomesAnEntryWithItsName() throws Exception {
        // A number may carry a label such as mobile= or stand bare, and the # line gives no entry.
        Vector entries = entriesOf("李雷;mobile=13812345678;work=01062345678\n# note\n韩梅梅;13900000000\n");
        assertEquals("[13812345678(李雷), 01062345678(李雷), 13900000000(韩梅梅)]", entries.toString());
    }

    @Test
    public void emptyBookGivesNoEntries() throws Exception {
        assertEquals(0, entriesOf("").size());
    }
}
