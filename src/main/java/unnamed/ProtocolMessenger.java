/*
 * Builds outgoing requests as TxNode trees of values, child nodes and messages, and sends them
 * through the inherited sendRequest under an op code. parseResponse walks a reply's children,
 * takes each child's first two values as op code and status, and dispatches on the op to a reader
 * that fills the matching Vector, array or string field. Status 64 gates the readers of most ops,
 * while status 65 makes readLabel take a label from any visited child. reset returns the setup,
 * list and label fields to null and both stamps to -1.
 */
package unnamed;

import java.util.Vector;

/**
 * Replies are parsed into these fields by parseResponse. Each list field stays null until a reply of
 * its kind arrives.
 */
public final class ProtocolMessenger extends BaseHandler {
  public String label;
  public Vector items;
  public Vector tags;
  public Vector pending;
  public Vector ops;
  public Vector cells;
  public Vector frames;
  /**
   * width and height are parsed by readSize from the first two messages of a status-64 op 211
   * reply.
   */
  public int width = 0;
  public int height = 0;
  public String text = "";
  public Vector names;
  /**
   * Stays -1 until readSetups reads a setup of type 112.
   */
  public long stamp = -1L;
  public int priority = 0;
  public Address[] elements;
  /** Names accompanying elements; may be null. */
  public String[] elementNames;
  /**
   * Holds the rank of the last type 111 setup read; setSecondary writes it.
   */
  public int mode = 0;
  public long altStamp = -1L;
  public Address[] altElements;
  public String[] altElementNames;
  /** PNG tiles of a type 322 reply; nothing in the code fills it. */
  public LongKeyCache pngTiles;

  public ProtocolMessenger(DataSyncBase model, DeviceInfo deviceInfo) {
    super(model, deviceInfo);
  }

  public final void reset()
  {
    // The base state is reset first, then the reply fields return to their initial values, with -1
    // again meaning no setup stamp.
    super.reset();
    this.label = null;
    this.items = null;
    this.tags = null;
    this.pending = null;
    this.ops = null;
    this.version = null;
    this.pngTiles = null;

    this.priority = 0;
    this.stamp = -1L;
    this.elements = null;
    this.elementNames = null;
    this.mode = 0;
    this.altStamp = -1L;
    this.altElements = null;
    this.altElementNames = null;
  }

  public final void sendFlag(Address position, boolean flag) {
    // Op 13 carries the position node and a single message, "1" or "0".
    TxNode[] codes = new TxNode[]{position.toNode()};
    String data = null;
    if (flag)
      data = "1";
    else
      data = "0";
    super.sendRequest(13, new String[]{data}, codes, null, 0);
  }
  
  /**
   * Sends the primary (112) and secondary (111) layer setups in one request.
   */
  public final void sendLayers(long stamp, Vector elements, Vector elementNames, Vector entry, long altStamp, Vector altElements, Vector altNames, Vector entries) {
    // Types 112 and 111 are the codes readSetups uses to route a setup to setPrimary or
    // setSecondary.
    TxNode primary = buildNode(112, stamp, elements, entry, elementNames);
    TxNode secondary = buildNode(111, altStamp, altElements, entries, altNames);

    super.sendRequest(60, null, new TxNode[]{primary, secondary}, null, 0);
  }

  /**
   * Sends a text entry; op 20 when showSign is set, otherwise op 19.
   */
  public final void sendEntry(String msg, int nickID, String sign, boolean showSign) {
    BaseHandler.initLibrary();
    if (showSign)
      super.sendRequest(20, new String[]{msg, String.valueOf(nickID), sign}, null, null, 0);
    else
      super.sendRequest(19, new String[]{msg, String.valueOf(nickID), sign}, null, null, 0);
  }

  /**
   * Sends op 211 with the given text, or without arguments when it is empty.
   *
   * @param info The text to send; may be null.
   */
  public final void sendName(String info) {
    // Null and empty text both send op 211 with no message array.
    if (info != null && info.length() != 0)
      super.sendRequest(211, new String[]{info}, null, null, 0);
    else
      super.sendRequest(211, (String[]) null);
  }

  public final void sendClear() {
    super.sendRequest(213, (String[]) null);
  }

  /**
   * Sends op 212 with both positions, src first.
   *
   * @param dest Second position in the request.
   * @param src  First position in the request.
   */
  public final void sendMove(Address dest, Address src) {
    super.sendRequest(212, null, new TxNode[]{src.toNode(), dest.toNode()}, null, 0);
  }

  /**
   * Reads child nodes until one with a known op is handled and returns the last status read.
   */
  public final int parseResponse(TxNode replyRoot, TxNode replyExtra) {
    if (replyRoot == null) {
      // A null reply returns 6 without touching status or messageType.
      return 6;
    }

    if (replyRoot.getChildCount() > 0) {
      for (int i = 0; i < replyRoot.getChildCount(); i++) {
        TxNode opRecord = replyRoot.getChild(i);

        int opCode = opRecord.getValue1();
        int value = opRecord.getValue2();

        // Each visited child overwrites messageType and status before its op is checked. So the
        // returned status is that of the last child read, or the previous status when there are
        // no children.
        messageType = opCode;
        super.status = value;

        readLabel(value, opRecord);
        // Only the first child with a known op is handled; children with other ops are passed over
        // and the loop moves on.
        if (opCode == 60) {
          if (value == 64) {
            readSetups(opRecord);
          }
          break;
        } else if (opCode == 61) {
          // Each list op replaces its Vector, so a reply with a status other than 64 leaves it
          // empty rather than null.
          this.cells = new Vector();
          readItems(value, opRecord, this.cells);
          break;
        } else if (opCode == 62) {
          this.frames = new Vector();
          readItems(value, opRecord, this.frames);
          break;
        } else if (opCode == 19) {
          this.pending = new Vector();
          readItems(value, opRecord, this.pending);
          break;
        } else if (opCode == 20) {
          this.ops = new Vector();
          readItems(value, opRecord, this.ops);
          break;
        } else if (opCode == 322) {
          applyParameter(value, opRecord);
          break;
        } else if (opCode == 211) {
          if (value == 64)
            readSize(opRecord);
          break;
        } else if (opCode == 213) {
          if (value == 64)
            text = opRecord.getMessage(0);
          else
            text = opRecord.getMessage(0);
          break;
        } else if (opCode == 13 || opCode == 15) {
          if (value == 64)
            readLists(opRecord);
          break;
        } else if (opCode == 212) {
          if (value == 64)
            readNames(opRecord);
          break;
        }
      }
    }
    return super.status;
  }

  private TxNode buildNode(int type, long stamp, Vector elements, Vector entries, Vector names) {
    // Layout: values [type, stamp], then an optional child of Address nodes tagged 103, one tagged
    // 105, and one of messages tagged 104; null or empty vectors add no child.
    TxNode node = new TxNode();
    node.addValue(type);
    node.addValue(stamp);
    addElements(elements, node, 103);
    addElements(entries, node, 105);
    addStrings(names, node);
    return node;
  }

  private static void addElements(Vector elements, TxNode target, int type) {
    // Each element is cast to Address, so any other type throws ClassCastException.
    if (elements != null && elements.size() > 0) {
      TxNode child = new TxNode();
      target.addChild(child);
      child.addValue(type);
      for (int i = 0; i < elements.size(); i++) {
        Address mc = (Address) elements.elementAt(i);
        child.addChild(mc.toNode());
      }
    }
  }

  private static void addStrings(Vector msgs, TxNode parentChild) {
    if (msgs != null && msgs.size() > 0) {
      TxNode child = new TxNode();
      parentChild.addChild(child);
      child.addValue(104);
      for (int i = 0; i < msgs.size(); i++) {
        child.addMessage((String) msgs.elementAt(i));
      }
    }
  }

  private void setPrimary(long stamp, int priority, Address[] elements, String[] elementNames) {
    this.stamp = stamp;
    this.priority = priority;
    this.elements = elements;
    this.elementNames = elementNames;
  }

  private void setSecondary(long stamp, int priority, Address[] elements, String[] elementNames) {
    this.altStamp = stamp;
    this.mode = priority;
    this.altElements = elements;
    this.altElementNames = elementNames;
  }

  private void readLabel(int opStatus, TxNode d) {
    // Called for every visited child before its op is checked, so the label can come from a child
    // whose op is not handled.
    if(opStatus == 65) {
      if(d.getMessageCount() > 0) {
        this.label = d.getMessage(0);
      }
    }
  }

  private static void readItems(int opStatus, TxNode d, Vector v) {
    // Each child node becomes one Address, in order; nothing is added unless the status is 64.
    if(opStatus == 64 && d.getChildCount() > 0) {
      for(int r = 0; r < d.getChildCount(); r++) {
        v.addElement(Address.fromNode(d.getChild(r)));
      }
    }
  }

  private void readLists(TxNode d) {
    // items and tags are replaced only when the reply has children or messages, so otherwise their
    // earlier values stay.
    if (d.getValueCount() > 3) {
      d.getValue(3);
    }
    if (d.getChildCount() > 0) {
      items = new Vector();
      // Status 64 is passed in so readItems reads the children regardless of the reply's own
      // status.
      readItems(64, d, items);
    }
    if (d.getMessageCount() > 0) {
      tags = new Vector();
      for (int i = 0; i < d.getMessageCount(); i++) {
        tags.addElement(d.getMessage(i));
      }
    }
  }

  /**
   * Each child needs at least three values [type, stamp, rank]; setups of a type other than 112 or
   * 111 are ignored, and a later setup of the same type overwrites an earlier one.
   */
  private void readSetups(TxNode d) {
    if (d.getChildCount() > 0) {
      for(int i = 0; i < d.getChildCount(); i++) {
        TxNode c = d.getChild(i);
        if (c != null && c.getValueCount() > 2) {
          int setupType = ((int) c.getValue(0));
          long stamp = c.getValue(1);
          int rank = (int) c.getValue(2);

          Address[] setupElements = null;
          String[] setupNames = null;

          // Group 103 holds Address nodes and group 104 holds names; a missing group leaves its
          // array null, and a repeated group replaces the earlier array.
          if (c.getChildCount() > 0) {
            for (int r = 0; r < c.getChildCount(); r++) {
              TxNode e = c.getChild(r);
              if (e.getValueCount() > 0) {
                int groupType = (int) e.getValue(0);
                if (groupType == 103) {
                  // The array is sized from the group's child count, so readElements fills every
                  // slot.
                  setupElements = new Address[e.getChildCount()];
                  readElements(e, setupElements);
                } else if (groupType == 104) {
                  setupNames = new String[e.getMessageCount()];
                  readStrings(e, setupNames);
                }
              }
            }
          }

          if (setupType == 112) {
            setPrimary(stamp, rank, setupElements, setupNames);
          } else if (setupType == 111) {
            setSecondary(stamp, rank, setupElements, setupNames);
          }
        }
      }
    }
  }

  private static void readElements(TxNode d, Address[] data) {
    for (int i = 0; i < d.getChildCount(); i++) {
      data[i] = Address.fromNode(d.getChild(i));
    }
  }

  private static void readStrings(TxNode d, String[] data) {
    for (int i = 0; i < d.getMessageCount(); i++) {
      data[i] = d.getMessage(i);
    }
  }

  private void readSize(TxNode d) {
    // Both values need at least two messages; Integer.parseInt throws NumberFormatException on
    // non-numeric text.
    if(d.getMessageCount() > 1) {
      this.width = Integer.parseInt(d.getMessage(0));
      this.height = Integer.parseInt(d.getMessage(1));
    }
  }

  private void readNames(TxNode d) {
    // names is replaced on every call, so a reply without messages leaves it empty rather than
    // null.
    names = new Vector(d.getMessageCount());
    for(int i = 0; i < d.getMessageCount(); i++) {
      names.addElement(d.getMessage(i));
    }
  }
}
