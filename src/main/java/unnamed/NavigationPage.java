/*
 * Builds a menu screen from a parsed page. The title comes from the page's title bytes, and a
 * depth-first walk of the node tree does the rest: text nodes are joined into one text block, and
 * each permitted link node becomes a menu item. Every byte value passes through decodeText, which
 * picks its decoding from the page's charset byte. The links table maps each item's index to its
 * href so getLink can resolve a selection, and hasLinks decides whether the secondary action is
 * set.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class NavigationPage extends MenuScreen {
    /**
     * Next index to hand out; it starts at the caller's value and grows by one per listed link.
     */
    public int linkIndex;
    public Hashtable links = new Hashtable();
    // Links starting with one of these prefixes are not listed
    public final String[] blockedPrefixes = {
        "ebrowser://home"
    };

    public String text = "";
    public boolean hasLinks = false;
    public byte encoding = 0;
    /**
     * Set after a blank chunk so a run of blank chunks yields only one line break.
     */
    private boolean lastWasBlank = false;

    public NavigationPage(int phase, Page page, int linkIndex) {
        this.lastWasBlank = false;
        this.phase = phase;
        this.linkIndex = linkIndex;

        // A null page leaves the screen with no title, text or actions.
        if (page == null) {
            return;
        } else if (page.size() > 0) {
            byte[] titleBytes = page.getTitle();
            String title = null;

            // Must be set before any decodeText call, since the title is decoded with it.
            this.encoding = page.charset;

            if (titleBytes != null && titleBytes.length > 0) {
                title = this.decodeText(titleBytes);
            }

            // Only missing or empty title bytes reach this fallback; bytes of only spaces decode
            // to "" rather than null, so the title stays blank.
            if (title == null) {
                title = "\u4e2d\u56fd\u79fb\u52a8\u624b\u673a\u5bfc\u822a";
            }

            this.setTitle(title);
            this.readNodes(page);
        } else {
            this.setTitle("\u89e3\u6790\u51fa\u9519");
            this.appendText("\u9519\u8bef\u7684\u8fd4\u56de\u4fe1\u606f");
        }

        // Runs after readNodes, so the box shows the fully accumulated text.
        this.showTextBox(this.text);
        this.removeSecondaryList();

        if (!this.hasLinks) {
            this.setSecondaryAction(4);
        }

        this.setPrimaryAction(2);
    }

    /**
     * Nested lists are walked recursively in place, so text and items keep document order.
     */
    private void readNodes(ElementList nodes) {
        int size = nodes.size();

        for (int i = 0; i < size; ++i) {
            BaseConfig node = nodes.get(i);
            if (node == null) continue;
            byte type = node.type;

            if (type == BaseConfig.TYPE_BREAK ||
                type == BaseConfig.TYPE_SPACE ||
                type == BaseConfig.TYPE_A ||
                type == BaseConfig.TYPE_RULE ||
                type == BaseConfig.TYPE_C
            ) {
                continue;
            }

            if (type == BaseConfig.TYPE_TEXT) {
                this.appendText(this.decodeText(node.value));
                continue;
            }

            if (type == BaseConfig.TYPE_LINK) {
                ByteRecord record = (ByteRecord) node;
                String href = this.decodeText(record.bytes);

                if (this.isAllowedLink(href)) {
                    // The key is the index before the increment, the same number given to the
                    // item. Example: linkIndex 3 stores key 3, adds item 3, and leaves linkIndex
                    // at 4.
                    this.links.put(new Integer(this.linkIndex), href);
                    this.addItemWithStyle(this.decodeText(record.value), 4, this.linkIndex++);
                    this.hasLinks = true;
                }
                continue;
            }

            if (type == BaseConfig.TYPE_LIST) {
                this.readNodes((ElementList) node);
            }
        }
    }

    private void appendText(String chunk) {
        // Example: text "a" followed by blanks " " then " " gives "a\n " once; the second blank
        // returns early.
        if (chunk.trim().length() == 0) {
            if (this.lastWasBlank) return;
            this.lastWasBlank = true;
            if (this.text.length() != 0) {
                this.text = (new StringBuffer()).append(this.text).append("\n").toString();
            }
        } else {
            this.lastWasBlank = false;
            if (this.text.length() != 0) {
                this.text = (new StringBuffer()).append(this.text).append("\n").toString();
            }
        }

        // A lone "\n" chunk adds only the separator, not a second line break.
        if (!chunk.equals("\n")) {
            this.text = (new StringBuffer()).append(this.text).append(chunk).toString();
        }
    }

    public final String getLink(int idx) {
        return (String) this.links.get(new Integer(idx));
    }

    private String decodeText(byte[] bytes) {
        int i = 0;
        String decoded = null;
        String pending = null;
        boolean completed = false;

        // Input made only of spaces and 0xA1 bytes counts as empty
        for (i = 0; i < bytes.length; ++i) {
            if (bytes[i] != 32 && bytes[i] != -95) break;
        }

        if (i == bytes.length) {
            return "";
        }

        // Charsets 0, 1 and 27 use ByteDecoder, 2 uses UTF-8, and any other value uses the
        // platform default charset.
        if (this.encoding == 0 || this.encoding == 1 || this.encoding == 27) {
            decoded = ByteDecoder.decode(bytes);
            completed = true;
        } else if (this.encoding == 2) {
            try {
                decoded = new String(bytes, "utf-8");
                completed = true;
            } catch (UnsupportedEncodingException ex) {
                completed = false;
                pending = new String(bytes);
            }
        } else {
            completed = false;
            pending = new String(bytes);
        }

        // Strip every "amp;" occurrence from the decoded text
        while (true) {
            // Each pass removes the first remaining occurrence and loops. Example: "x amp;y amp;"
            // becomes "x y " after two passes.
            if (completed) {
                i = decoded.indexOf("amp;");
                if (i >= 0) {
                    pending = (new StringBuffer()).append(decoded.substring(0, i)).append(decoded.substring(i + 4)).toString();
                    completed = false;
                    continue;
                }
                return decoded;
            }

            decoded = pending;
            completed = true;
        }
    }

    private boolean isAllowedLink(String href) {
        // Lowercasing makes the match case-insensitive, so blocked prefixes must be written in
        // lower case.
        String lower = href.toLowerCase();
        for (int i = 0; i < this.blockedPrefixes.length; ++i) {
            if (lower.startsWith(this.blockedPrefixes[i])) {
                return false;
            }
        }
        return true;
    }
}
