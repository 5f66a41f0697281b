/*
 * Builds a form with one text entry for a record point's name and a save item. With no name given,
 * it proposes one from AppDataStore.dateKey and dailySequence, and getInputText reads the entry
 * back.
 */
package unnamed;

public final class RecordPointForm extends MenuScreen {
    public RecordPointForm(String title, String defaultName) {
        if (defaultName == null) {
            defaultName = new StringBuffer().append("记录点-").append(AppDataStore.dateKey).append("-").append(AppDataStore.dailySequence).toString();
        }

        this.setTitle(title);
        this.addEntry("输入名称:(如\"公司\")", defaultName, 6, 20);
        this.primaryList.getItem(0).inputField.changed = true;
        this.addItemWithStyle("保存至我的收藏", 4, 4);
        this.setSecondaryAction(4);
    }

    public final String getInputText() {
        return this.getItemTextAt(0);
    }
}
