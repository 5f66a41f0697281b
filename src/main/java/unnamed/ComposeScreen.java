package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.PIMException;

/**
 * Compose flow for sending a message with a map snapshot: phase 3 is the compose form, 4 the
 * contact picker, 5 the image preview.
 */
public final class ComposeScreen extends NavScreen {
   /**
    * Both flags are read once at class load from system properties; a null property means the
    * capability is absent.
    */
   private static boolean pimSupported = System.getProperty("microedition.pim.version") != null;
   public static boolean mmsSupported = System.getProperty("wireless.messaging.mms.mmsc") != null;
   private MessageForm messageForm;
   private boolean hasTarget;
   private int targetId = -1;
   private int mapZoom;
   private Address primarySource;
   private Address secondarySource;
   public ServerMmsTask mmsSender = null;
   public boolean sending;

   public ComposeScreen(NavScreen parent) {
      super(parent);
      if(DeviceInfo.isMmsSendEnabled()) {
         this.mmsSender = new ServerMmsTask(this);
      }
   }

   /**
    * A targetId of -1 means no target, and hasTarget is derived from it here so the two never
    * disagree.
    */
   public final void setTarget(int targetId, int mapZoom, Address primarySource, Address secondarySource) {
      this.hasTarget = targetId != -1;
      this.targetId = targetId;
      this.mapZoom = mapZoom;
      this.primarySource = primarySource;
      this.secondarySource = secondarySource;
   }

   public final void enter() {
      this.pushScreen(3);
      resetDisplay();
      this.sending = true;
   }

   /**
    * Commands are routed by the phase of the screen that raised them; each case ends with break l1
    * or return, so no case falls into the next phase.
    */
   public final void onCommand(ScreenCanvas screen, int command) {
      l1: switch(screen.phase) {
      case 3:
         switch(command) {
         case -107:
         case 2:
            // Leaving drops the form and its preview image, so the next compose starts with a
            // fresh form and a new snapshot.
            this.clearScreens();
            this.messageForm.sourceImage = null;
            this.messageForm = null;
            super.parent.onChildResult(this, -2);
            this.sending = false;
            break l1;
         case -106:
            this.messageForm.aborted = false;
            this.messageForm.createThumbnail();
            break l1;
         case 3:
            // The sending check and the refresh share MessageForm.lock; when sending is false the
            // command is ignored.
            synchronized(MessageForm.lock) {
               if(this.sending) {
                  this.messageForm.aborted = true;
                  this.messageForm.dismissPopup();
                  break l1;
               }
            }
            return;
         case 12:
            this.sendMessage();
            break l1;
         case 26:
            showChoice("确认要返回首页吗?", new int[]{18, 19}, new int[]{104, 105}, false);
            break l1;
         // The picker is built on a worker thread, because reading contacts can block the UI
         // thread.
         case 101:
            (new Thread(new Runnable() {
               private final ComposeScreen outer;

               {
                  this.outer = ComposeScreen.this;
               }

               public void run() {
                  ComposeScreen.dispatch(this.outer, 4);
                  resetDisplay();
               }
            })).start();
            break l1;
         case 102:
            // Invalid numbers reset the recipient field and keep the form open; sending only
            // proceeds past this check.
            if(!this.messageForm.collectNumbers(null)) {
               this.messageForm.removeRecipientField();
               this.messageForm.showMessage("请输入有效电话号码");
               return;
            }

            this.messageForm.aborted = false;
            this.sendMessage();
            break l1;
         case 103:
            this.replaceScreen(5);
            resetDisplay();
            break l1;
         case 104:
            this.messageForm.sourceImage = null;
            this.messageForm = null;
            super.invoke(screen, -211);
            break l1;
         default:
            return;
         }
      case 4:
         switch(command) {
         case 2:
            this.popScreen();
            break;
         case 4:
            String selectedText;
            // A null item text becomes "" so setText never gets null.
            if((selectedText = ((MenuScreen)screen).getSelectedItem().labelText) == null) {
               selectedText = "";
            }

            this.messageForm.appendRecipient(selectedText);
            this.popScreen();
            break;
         default:
            break l1;
         }

         resetDisplay();
         break l1;
      case 5:
         if(command != 2) {
            break l1;
         }

         this.popScreen();
         resetDisplay();
         return;
      }

   }

   /**
    * Key 17 closes the form and then falls through, so both keys show the sender's result text.
    */
   public final void onKey(ObjectCache cache, int key) {
      switch(key) {
      case 17:
         this.popScreen();
         resetDisplay();
         this.messageForm.sourceImage = null;
         this.messageForm = null;
         // falls through to show the sender's result
      case 18:
         showMessage(this.mmsSender.resultText);
         break;
      }

   }

   /**
    * Returns null when the picker cannot be built; only a PIMException tells the user, the other
    * failures stay silent.
    */
   public final Displayable createDisplayable(int phase) {
      ScreenCanvas screen = null;
      switch(phase) {
      case 3:
         screen = this.createComposeForm();
         break;
      case 4:
         try {
            screen = this.createContactPicker();
         } catch (PIMException e) {
            screen = null;
            this.messageForm.showMessage("手机通讯录为空，请手动输入手机号");
         } catch (SecurityException e) {
         } catch (IllegalArgumentException e) {
         } catch (Throwable e) {
         }
         break;
      case 5:
         screen = this.createPreviewScreen();
      }

      if(screen != null) {
         screen.phase = phase;
      }

      return screen;
   }

   /**
    * Centres the preview image on the screen; messageForm and its previewImage must be set before
    * phase 5 is shown.
    */
   private ScreenCanvas createPreviewScreen() {
      ScreenCanvas screen = new ScreenCanvas(false, false);
      ScrollLabel label;
      (label = new ScrollLabel(this.messageForm.sourceImage)).setBounds((screen.getWidth() - this.messageForm.sourceImage.getWidth()) / 2, (screen.getHeight() - this.messageForm.sourceImage.getHeight()) / 2, this.messageForm.sourceImage.getWidth(), this.messageForm.sourceImage.getHeight());
      label.setSelectable(false);
      screen.container.addChild(label);
      screen.setPrimaryAction(2);
      screen.setSecondaryAction(45);
      screen.listener = this;
      return screen;
   }

   /**
    * Both a null list and an empty one throw PIMException, which createDisplayable turns into the
    * "enter a number by hand" message.
    */
   private ScreenCanvas createContactPicker() throws PIMException, SecurityException {
      MenuScreen picker;
      (picker = new MenuScreen(true)).setTitle("选择收信人");
      Vector contacts;
      if((contacts = ContactBook.getInstance().getContacts()) == null) {
         throw new PIMException("GET CONTACT ERR");
      } else if(contacts.size() == 0) {
         throw new PIMException("NO CONTACT ERR");
      } else {
         for(int index = 0; index < contacts.size(); ++index) {
            picker.addIndexedEntry((String)contacts.elementAt(index), 4, 4);
         }

         picker.setPrimaryAction(2);
         picker.setSecondaryAction(4);
         picker.listener = this;
         return picker;
      }
   }

   /**
    * Reuses an existing form, so the snapshot is taken only once per compose session.
    */
   private MessageForm createComposeForm() {
      if(this.messageForm != null) {
         return this.messageForm;
      } else {
         this.messageForm = new MessageForm();
         this.messageForm.listener = this;
         Menu menu;
         (menu = this.messageForm.menu).clear();
         menu.addItem("发送", 102);
         if(pimSupported) {
            menu.addItem("选择收信人", 101);
         }

         menu.addItem("预览图片", 103);
         // From an DrivingRouteController parent the home item asks for confirmation first (26); otherwise it
         // goes home directly (-211).
         if(super.parent instanceof DrivingRouteController) {
            menu.addItem("返回首页", 26);
         } else {
            menu.addItem("返回首页", -211);
         }

         menu.command = 44;
         this.messageForm.setSecondaryAction(44);
         Image snapshot = MapView.getInstance().snapshotImage();
         this.messageForm.setImage(snapshot);
         return this.messageForm;
      }
   }

   /**
    * When MMS is supported but device sending is off, a background MmsSender is used; when device
    * sending is on, the server is asked to send it; if neither holds, nothing is sent.
    */
   private void sendMessage() {
      if(mmsSupported && !DeviceInfo.isMmsSendEnabled()) {
         (new Thread(new MmsSender(this.messageForm, this))).start();
      } else {
         if(DeviceInfo.isMmsSendEnabled()) {
            showAlert("彩信发送中...");
            Vector recipients = this.messageForm.getRecipients();
            String recipientList = "";

            // join the recipients with ';'
            for(int index = 0; index < recipients.size(); ++index) {
               // Separators are added only between entries, so two numbers give "a;b" with no
               // trailing ';'.
               if(recipientList.length() > 0) {
                  recipientList = recipientList + ";";
               }

               recipientList = recipientList + recipients.elementAt(index);
            }

            this.mmsSender.sendMapMms(this.hasTarget, this.targetId, this.mapZoom, this.primarySource, this.secondarySource, recipientList, this.messageForm.getBody(), this.messageForm.getSubject());
         }

      }
   }

   public static void dispatch(ComposeScreen screen, int phase) {
      screen.replaceScreen(phase);
   }
}
