/*
 * Manages ranked tables of entries, each holding rows ordered by weight, from two sources. With
 * forward true it uses the widget's own TableList, which copyTables fills from the player's table
 * metadata and a server fetch fills with rows. With forward false it works directly on the player
 * profile's tables. select or selectById sets a current entry, and selectRow or locateRow then
 * move a row cursor within it. A fetch runs in order: prepare(true, ...) marks it pending,
 * refresh() marks it ready, then each update() sends the request and polls the transfer until
 * importRows loads the response. addRow inserts locally and, for forward entries, submits the row
 * to the server.
 */
package app.widget;

import app.core.Keyed;
import app.core.Lifecycle;
import app.scene.SceneHandler;
import app.scene.Widget;
import engine.scene.base.RecyclableBase;
import app.widget.config.Player;
import app.widget.config.RowList;
import app.widget.config.TableEntry;
import app.widget.config.TableList;
import app.widget.config.TableRow;
import app.widget.config.TableWidgetConfig;

import neat.codec.Cursor;
import neat.codec.Primitives;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;

public class TableWidget extends Widget implements Lifecycle, Keyed {

    /**
     * Name given to every TableList this widget creates, in reuse() and resetTables().
     */
    private static final ResourceStream tableListName;
    /**
     * Name given to each copied entry and to its new RowList in copyTables().
     */
    private static final ResourceStream entryName;
    
    private static neat.system.ObjectPool pool;
    private static Class classRef;
    /**
     * Filled by the static initializer; messages[0] names inserted rows and messages[1] prefixes
     * the readAttributes error.
     */
    private static String[] messages;
    
    // state
    private boolean selected;       // the current entry has been selected from the table
    /**
     * Records which source the selected entry came from; addRow submits to the server only when
     * this is true.
     */
    private boolean forward;        // mode of the current match
    /**
     * firstValue, secondValue and selectedId are copies owned by this widget and deleted in
     * deselect(); the getters return the entry's own streams instead.
     */
    private ResourceStream firstValue = null;
    private ResourceStream secondValue = null;
    private ResourceStream selectedId = null;
    private TableEntry currentEntry = null;
    /**
     * Index of the row cursor, -1 after deselect; locateRow may set it to rows.size() to mark an
     * append slot with currentRow null.
     */
    private int rowIndex;
    private TableRow currentRow = null;
    /**
     * The widget's own forward table, created in reuse() and replaced by resetTables(); null after
     * recycle().
     */
    private TableList table = null;
    /**
     * Copy of the entry id the pending fetch will ask for; owned here and deleted when replaced or
     * reset.
     */
    private ResourceStream pendingKey = null;
    /**
     * Fetch state: pending means requested, ready is set by refresh(), sent is set once the
     * request is sent, failed is set on a send error or an empty response.
     */
    private boolean pending;
    private boolean ready;
    private boolean sent;
    private boolean failed;
    
    // retrieval methods
    public boolean prepare(boolean forward, ResourceStream firstCriterion, ResourceStream secondCriterion) {
        // Forward preparation only queues a fetch; the request itself is sent later by refresh()
        // and update().
        if(forward) return beginFetch(firstCriterion, secondCriterion);
        else return prepareLocal(firstCriterion, secondCriterion);
    }
    
    public boolean isBusy() { // true while a request is pending
        if(isFetchPending()) return true;    // fetch
        if(isSubmitPending()) return true;    // submit
        return false;
    }
    
    public boolean hasFailed() { // true if a request has failed
        if(hasFetchFailed()) return true;    // fetch
        if(hasSubmitFailed()) return true;    // submit
        return false;
    }
    
    public void clearFailure() {
        clearFetchFailure(); // clear fetch error
        clearSubmitFailure(); // clear submit error
    }
    
    public ResourceStream getPlayerLabel() {
        Profile profile;
        profile = scene.getProfile();
        // Returns null when the scene has no profile or the profile has no player.
        if(profile == null) return null;
        Player player;
        player = profile.getPlayer();
        if(player == null) return null;
        return player.label;
    }
    
    public ResourceStream exportRows(boolean forward) {
        // one line per row: weight, entry id, value
        TableList table;
        // Reads the same source the flag selects elsewhere, so exportRows(false) writes the
        // player's tables.
        table = getTables(forward);
        if(table == null) return null;
        TextBuilder tb;
        tb = TextBuilder.obtain();
        Cursor tableCursor;
        tableCursor = table.cursor();
        TableEntry entry;
        while(tableCursor.hasNext()) {
            entry = (TableEntry)tableCursor.next();
            exportEntry(tb, entry);
        }
        tableCursor.delete();
        tableCursor = null;
        // Every row becomes "weight,id,value," plus a newline, which is the layout importRows
        // parses; entries with no id or rows add nothing.
        return tb.toStream();
    }
    
    private void exportEntry(TextBuilder tb, TableEntry entry) {
        if(entry.id == null || entry.rows == null) return;
        Cursor rowCursor;
        rowCursor = entry.rows.cursor();
        TableRow row;
        while(rowCursor.hasNext()) {
            row = (TableRow)rowCursor.next();
            // Only formats 0 and 1 write output; any other tableFormat makes the export empty.
            switch(SceneHandler.tableFormat) {
            case 0:
            case 1:
                tb.appendInt(row.weight);
                tb.append(',');
                tb.append(entry.id);
                tb.append(',');
                tb.append(row.value);
                tb.append(',');
                tb.append('\n');
                break;
            }
        }
        rowCursor.delete();
        rowCursor = null;
    }
    
    public void importRows(ResourceStream stream, boolean forward) {
        ResourceStream id;
        ResourceStream lastId;
        ResourceStream value;
        int weight;
        int start = 0;
        int firstComma;
        int secondComma;
        int thirdComma;
        // The loop bound is only a safety cap; each pass parses one record from start and the loop
        // ends at the first pass that finds no complete record.
        int length = stream.length();
        int i;
        int limit;
        boolean record;
        lastId = null;
        for(i = 0, limit = length; i < limit; i++) {
            // weight -1 with null id and value means nothing was parsed; such a pass inserts
            // nothing and then ends the loop.
            weight = -1;
            id = null;
            value = null;
            record = false;
            do {
                switch(SceneHandler.tableFormat) {
                case 0:
                case 1:
                    firstComma = stream.indexOf(',', start);
                    if(firstComma < 0) break;
                    // A record needs three commas, each followed by at least one more char; the
                    // newline that exportRows writes after the third comma satisfies the last
                    // check.
                    if(firstComma + 1 >= length) break;
                    secondComma = stream.indexOf(',', firstComma + 1);
                    if(secondComma < 0) break;
                    if(secondComma + 1 >= length) break;
                    thirdComma = stream.indexOf(',', secondComma + 1);
                    if(thirdComma < 0) break;
                    if(thirdComma + 1 >= length) break;
                    ResourceStream substream;
                    ResourceStream weightText;
                    // The weight text runs from start, so it includes the newline left over from
                    // the previous record; it is trimmed before parsing, with -1 as the result for
                    // unparsable text.
                    substream = stream.substring(start, firstComma);
                    weightText = substream.trim();
                    substream.delete();
                    substream = null;
                    weight = Primitives.parseInt(weightText, -1);
                    substream = stream.substring(firstComma + 1, secondComma);
                    id = substream.trim();
                    substream.delete();
                    substream = null;
                    substream = stream.substring(secondComma + 1, thirdComma);
                    value = substream.trim();
                    substream.delete();
                    substream = null;
                    // The next record starts just past this record's third comma.
                    start = thirdComma + 1;
                    record = true;
                    break;
                    
                default:
                    break;
                }
            } while(false);
            // selectById changes the current selection for each record, so an import leaves the
            // selection on the entry found for the last parsed record.
            if(weight > 0 && id != null && value != null && selectById(forward, id)) {
                // When the id differs from the previous record's, the entry's rows are cleared
                // first. Records for one id should be consecutive: "5,a,x,\n3,a,y," keeps both
                // rows, while a, b, a clears the first entry again.
                if(!id.equals(lastId)) {
                    if(lastId != null) lastId.delete();
                    lastId = null;
                    lastId = id.copy();
                    clearRows();
                }
                // Rows are placed by weight through locateRow, so file order does not set row
                // order.
                insertRow(value, weight);
            }
            if(value != null) value.delete();
            value = null;
            if(id != null) id.delete();
            id = null;
            if(!record) break;
        }
        if(lastId != null) lastId.delete();
        lastId = null;
    }
    
    public boolean select(boolean forward, ResourceStream firstCriterion, ResourceStream secondCriterion) {
        // Clears the previous selection and its copies even when no match is found, so a failed
        // select leaves nothing selected.
        deselect();
        currentEntry = findEntry(forward, firstCriterion, secondCriterion);
        if(currentEntry == null) return false;
        selected = true;
        this.forward = forward;
        if(currentEntry.firstCriterion != null) firstValue = currentEntry.firstCriterion.copy();
        if(currentEntry.secondCriterion != null) secondValue = currentEntry.secondCriterion.copy();
        if(currentEntry.id != null) selectedId = currentEntry.id.copy();
        return true;
    }
    
    public boolean selectById(boolean forward, ResourceStream keyValue) {
        deselect();
        currentEntry = findEntryById(forward, keyValue);
        if(currentEntry == null) return false;
        selected = true;
        this.forward = forward;
        if(currentEntry.firstCriterion != null) firstValue = currentEntry.firstCriterion.copy();
        if(currentEntry.secondCriterion != null) secondValue = currentEntry.secondCriterion.copy();
        if(currentEntry.id != null) selectedId = currentEntry.id.copy();
        return true;
    }
    
    /**
     * Returns false and leaves rowIndex unchanged when nothing was selected; otherwise frees the
     * owned copies and resets the row cursor.
     */
    public boolean deselect() {
        if(selected == false) return false;
        selected = false;
        forward = false;
        if(firstValue != null) {
            firstValue.delete();
            firstValue = null;
        }
        if(secondValue != null) {
            secondValue.delete();
            secondValue = null;
        }
        if(selectedId != null) {
            selectedId.delete();
            selectedId = null;
        }
        currentEntry = null;
        rowIndex = -1;
        currentRow = null;
        return true;
    }
    
    public ResourceStream getTitle() {
        if(selected == false) return null;
        return currentEntry.title;
    }
    
    public ResourceStream getId() {
        if(selected == false) return null;
        return currentEntry.id;
    }
    
    public ResourceStream getFirstCriterion() {
        if(selected == false) return null;
        return currentEntry.firstCriterion;
    }
    
    public ResourceStream getSecondCriterion() {
        if(selected == false) return null;
        return currentEntry.secondCriterion;
    }
    
    public int getRowCount() {
        if(selected == false) return 0;
        if(currentEntry.rows == null) return 0;
        return currentEntry.rows.size();
    }
    
    public int getOrder() {
        if(selected == false) return 0;
        return currentEntry.order;
    }
    
    /**
     * Moves the row cursor to an existing row; an out-of-range index leaves the cursor unchanged.
     */
    public boolean selectRow(int index) {
        if(selected == false) return false; // no selected entry
        if(currentEntry.rows == null) return false; // no rows
        if(index < 0) return false;
        if(index >= currentEntry.rows.size()) return false; // invalid index
        rowIndex = index;
        currentRow = (TableRow)currentEntry.rows.get(rowIndex);
        return true;
    }
    
    /**
     * Finds where a weight belongs. Order 0 keeps weights descending and picks the first row with
     * weight <= value; order 1 keeps them ascending and picks the first row with weight >= value;
     * any other order matches no row. Example, order 0 with weights 90,70,50: value 80 gives index
     * 1. Value 40 gives index 3 with currentRow null only if maxRows is above 3, else false.
     */
    public boolean locateRow(int value) {
        if(selected == false) return false; // no selected entry
        if(currentEntry.rows == null) return false; // no rows
        TableRow row;
        int i;
        int length = currentEntry.rows.size();
        for(i = 0; i < length; i++) {
            row = (TableRow)currentEntry.rows.get(i);
            boolean match = false;
            if(currentEntry.order == 0) {
                if(value >= row.weight) match = true;
            }
            else if(currentEntry.order == 1) {
                if(value <= row.weight) match = true;
            }
            if(match) {
                rowIndex = i;
                currentRow = row;
                return true;
            }
        }
        if(length < currentEntry.maxRows) {
            rowIndex = length;
            currentRow = null;
            return true; // new index at the end
        }
        return false; // no change
    }
    
    public int getRowIndex() {
        if(selected == false) return -1;
        return rowIndex;
    }

    public ResourceStream getRowValue() {
        if(selected == false || currentRow == null) return null;
        return currentRow.value;
    }
    
    public int getRowWeight() {
        if(selected == false || currentRow == null) return 0;
        return currentRow.weight;
    }
    
    public ResourceStream getRowDetail() {
        if(selected == false || currentRow == null) return null;
        return currentRow.detail;
    }
    
    private void insertRow(ResourceStream value, int weight) {
        if(value == null) return;
        // A false result means the list is full and the weight ranks below every row, so nothing
        // is added.
        if(!locateRow(weight)) return;
        TableRow row;
        row = TableRow.create();
        ResourceStream rowKey;
        rowKey = ResourceStream.of(messages[0]);
        row.setName(rowKey);
        row.value = value.copy();
        row.weight = weight;
        int length = currentEntry.rows.size();
           // rowIndex equals the size only when locateRow chose the append slot.
           if(rowIndex >= length) { // new row at end
            currentEntry.rows.add(rowKey, row);
        }
           else { // new row at index
            currentEntry.rows.insert(rowIndex, rowKey, row);
            // length is the size before the insert, so a list already at maxRows drops its old
            // last row, now shifted to index length. Example, maxRows 3 with 90,70,50: inserting
            // 80 gives 90,80,70, and 50 is deleted.
            if(length >= currentEntry.maxRows) { // max rows
                TableRow evicted;
                evicted = (TableRow)currentEntry.rows.get(length);
                currentEntry.rows.remove(length);
                evicted.delete();
            }
        }
        rowKey.delete();
        rowKey = null;
    }
    
    public void clearRows() { // clear row buffer
        if(selected == false) return; // no selected entry
        if(currentEntry.rows == null) return; // no rows
        // Clears the selected entry's list in place; the entry stays selected and keeps its list
        // object.
        currentEntry.rows.clear();
    }
    
    public void addRow(ResourceStream value, int weight) {
        if(selected == false) return;
        insertRow(value, weight);
        // The submit uses the selected id copy and goes out whether or not insertRow placed the
        // row.
        if(forward) submitRow(selectedId, value, weight);
    }
    
    // general methods
    private TableList getTables(boolean forward) {
        if(forward) return table;
        Profile profile;
        profile = scene.getProfile();
        if(profile == null) return null;
        Player player;
        player = profile.getPlayer();
        if(player == null) return null;
        return player.tables;
    }
    
    /**
     * A null criterion on an entry acts as a wildcard; the first entry whose set criteria both
     * equal the arguments wins, and the cursor is deleted on every exit.
     */
    private TableEntry findEntry(boolean forward, ResourceStream firstCriterion, ResourceStream secondCriterion) {
        TableList table;
        table = getTables(forward);
        if(table == null) return null;
        Cursor tableCursor;
        tableCursor = table.cursor();
        TableEntry entry;
        while(tableCursor.hasNext()) {
            entry = (TableEntry)tableCursor.next();
            if((entry.firstCriterion == null || entry.firstCriterion.equals(firstCriterion))
             && (entry.secondCriterion == null || entry.secondCriterion.equals(secondCriterion))) {
                tableCursor.delete();
                tableCursor = null;
                return entry;
            }
        }
        tableCursor.delete();
        tableCursor = null;
        return null;
    }
    
    private TableEntry findEntryById(boolean forward, ResourceStream value) {
        TableList table;
        table = getTables(forward);
        if(table == null) return null;
        Cursor tableCursor;
        tableCursor = table.cursor();
        TableEntry entry;
        while(tableCursor.hasNext()) {
            entry = (TableEntry)tableCursor.next();
            if(entry.id != null && entry.id.equals(value)) {
                tableCursor.delete();
                tableCursor = null;
                return entry;
            }
        }
        tableCursor.delete();
        tableCursor = null;
        return null;
    }

    /**
     * Rebuilds the forward table from the player's entries. Each copy gets its title, id,
     * criteria, maxRows and order but a new empty RowList, so rows only come from a fetch. Nothing
     * changes when there is no profile or player; when the player has no tables the forward table
     * is left empty.
     */
    private void copyTables() {
        Profile profile;
        profile = scene.getProfile();
        if(profile == null) return;
        Player player;
        player = profile.getPlayer();
        if(player == null) return;
        resetTables();
        if(player.tables == null) return;
        Cursor entryCursor;
        entryCursor = player.tables.cursor();
        TableEntry original;
        TableEntry entry;
        while(entryCursor.hasNext()) {
            original = (TableEntry)entryCursor.next();
            entry = TableEntry.create();
            entry.setName(entryName);
            if(original.title != null) entry.title = original.title.copy();
            if(original.id != null) entry.id = original.id.copy();
            if(original.firstCriterion != null) entry.firstCriterion = original.firstCriterion.copy();
            if(original.secondCriterion != null) entry.secondCriterion = original.secondCriterion.copy();
            entry.maxRows = original.maxRows;
            entry.rows = RowList.create();
            entry.rows.setName(entryName);
            entry.order = original.order;
            table.add(entryName, entry);
        }
        entryCursor.delete();
        entryCursor = null;
    }
    
    private void resetTables() {
        // Drops the selection and any pending fetch key, because both may refer to the table being
        // deleted; requires table to be non-null, which holds between reuse() and recycle().
        deselect();
        table.delete();
        pending = false;
        if(pendingKey != null) pendingKey.delete();
        pendingKey = null;
        table = TableList.create();
        table.setName(tableListName);
    }
    
    private boolean beginFetch(ResourceStream firstCriterion, ResourceStream secondCriterion) {
        // Only one fetch at a time; a second prepare(true, ...) returns false until the first one
        // finishes or fails.
        if(pending) return false; // must complete pending request before sending next
        // A missing entry triggers a fresh copy of the player's tables, which also empties the
        // rows of every entry already in the local copy.
        if(findEntry(true, firstCriterion, secondCriterion) == null) copyTables(); // not in the local copy; copy the player's tables again
        TableEntry entry;
        entry = findEntry(true, firstCriterion, secondCriterion);
        if(entry == null) return false; // no matching criteria
        if(entry.id == null) return false; // no key value to use
        if(pendingKey != null) pendingKey.delete();
        pendingKey = entry.id.copy();
        // Starts the fetch state over; nothing is sent until refresh() sets ready and a later
        // update() runs processFetch.
        pending = true;
        ready = false;
        sent = false;
        failed = false;
        return true;
    }
    
    // fetch requests
    private boolean isFetchPending() {
        return pending;
    }
    
    private boolean hasFetchFailed() {
        return failed;
    }
    
    private void clearFetchFailure() {
        failed = false;
    }
    
    private void processFetch() {
        if(pending == false) return;
        if(ready == false) return;
        // First step: build the query from the fetch header plus the key, either as a bare value
        // or as the configured named parameter, and send it to the configured host or the scene's
        // host.
        if(sent == false) {
            // pending true, ready true, sent false
            ResourceStream query;
            ResourceStream host;
            TextBuilder tb;
            tb = TextBuilder.obtain();
            tb.append(SceneHandler.fetchQuery);        // header
            if(SceneHandler.fetchIdParameter == null) Primitives.appendValue(tb, pendingKey); // no key
            else Primitives.appendParameter(tb, SceneHandler.fetchIdParameter, pendingKey); // key
            query = tb.toStream();
            if(SceneHandler.serverHost == null) host = scene.getHost(); // no host
            else host = SceneHandler.serverHost.copy(); // host
            boolean requested;
            requested = scene.sendRequest(host, SceneHandler.serverPath, query, SceneHandler.requestMode);
            if(host != null) host.delete();
            host = null;
            query.delete();
            query = null;
            // A refused send ends the fetch and sets failed without starting a transfer.
            if(!requested) {
                pending = false;
                failed = true;
                return;
            }
            scene.startTransfer();
            sent = true;
        }
        // pending true, ready true, sent true
        if(sent) { // status check and receive
            // A transfer that stopped without completing ends the fetch without setting failed.
            if(scene.isTransferActive() == false) {
                scene.stopTransfer();
                pending = false;
                return;
            }
            if(scene.isTransferComplete()) {
                scene.stopTransfer();
                pending = false;
                ResourceStream response;
                response = scene.takeResponse();
                if(response != null) {
                    // Rows from the response go into the forward table and change the current
                    // selection.
                    importRows(response, true);
                    response.delete();
                    response = null;
                }
                else failed = true;
                return;
            }
        }
    }
    
    private void markFetchReady() {
        // Has no effect unless a fetch is pending, so refresh() before prepare(true, ...) does not
        // make a later fetch ready.
        if(pending) ready = true;
    }
    
    // submit requests
    private void submitRow(ResourceStream id, ResourceStream value, int weight) {
        // Only a positive weight with both id and value is sent; the result of sendRequest is not
        // checked.
        if(value == null || id == null || weight <= 0) return;
        TextBuilder tb;
        tb = TextBuilder.obtain();
        tb.append(SceneHandler.submitQuery);        // header
        Primitives.appendParameter(tb, SceneHandler.tableParameter, id); // key
        Primitives.appendParameter(tb, SceneHandler.valueParameter, value); // value
        ResourceStream weightText;
        // The weight is formatted to text and sent as its own named parameter after the key and
        // value.
        weightText = Primitives.format(weight);
        Primitives.appendParameter(tb, SceneHandler.weightParameter, weightText); // weight
        weightText.delete();
        weightText = null;
        ResourceStream query;
        query = tb.toStream();
        ResourceStream host;
        if(SceneHandler.serverHost == null) host = scene.getHost(); // no host
        else host = SceneHandler.serverHost.copy(); // host
        scene.sendRequest(host, SceneHandler.serverPath, query, SceneHandler.requestMode);
        if(host != null) host.delete();
        host = null;
        query.delete();
        query = null;
    }
    
    /**
     * Works on the player's tables directly and gives a matched entry an empty RowList, named like
     * the entry, if it has none, so later row calls have a list to use.
     */
    private boolean prepareLocal(ResourceStream firstCriterion, ResourceStream secondCriterion) {
        TableEntry entry;
        entry = findEntry(false, firstCriterion, secondCriterion);
        if(entry == null) return false; // no matching criteria
        if(entry.rows == null) {
            entry.rows = RowList.create();
            entry.rows.setName(entry.getName());
        }
        return true;
    }
    
    private boolean isSubmitPending() {
        return false;
    }
    
    private boolean hasSubmitFailed() {
        return false;
    }
    
    private void clearSubmitFailure() {
        
    }
    
    public void activate() {
        
    }
    
    public void update(int duration) {
        // Drives the fetch state machine once per update.
        processFetch();
    }
    
    public void refresh() {
        markFetchReady();
    }
    
    protected void readAttributes(RecyclableBase attributes) {
        super.readAttributes(attributes);
        // Fails fast with messages[1] followed by the attribute's string form when the attributes
        // are not a TableWidgetConfig.
        if((attributes instanceof TableWidgetConfig) == false) throw new RuntimeException(messages[1] + attributes);
    }
    
    // static methods
    public static TableWidget obtain() {
        return (TableWidget)pool.obtain();
    }
    
    // delete
    public void delete() {
        pool.release(this);
    }
    
    // reuse
    public void reuse() {
        // Each reuse gets a fresh, empty forward table and a cleared fetch and selection state.
        super.reuse();
        table = TableList.create();
        table.setName(tableListName);
        pending = false;
        selected = false;
    }
    
    public void recycle() {
        // Deselects first so the owned copies are freed before the table goes away; the table is
        // nulled, so resetTables must not run until the next reuse().
        deselect();
        table.delete();
        table = null;
        super.recycle();
    }
    
    static {
        String[] strings;
        strings = new String[3];
        // Each stored string passes through decodeChars and then decodeString; the two names are
        // wrapped as ResourceStreams once for all instances.
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        messages = strings;
        tableListName = ResourceStream.of(decodeString(decodeChars("")));
        entryName = ResourceStream.of(decodeString(decodeChars("")));
        Class builtClass;
        if(classRef != null) builtClass = classRef;
        else builtClass = classRef = TableWidget.class;
        pool = new neat.system.ObjectPool(builtClass);
    }
    
    /**
     * Turns a missing class into a NoClassDefFoundError that carries the lookup message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    // text security
    private static char[] decodeChars(final String s) {
        // Returns arrays of length 0 or at least 2 unchanged; only a one-char array has that char
        // XORed with 0x17 before decodeString runs.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if(length >= 2 || length == 0) return chars;
        } while(length == 0);
        chars[0] ^= 0x17;
        return chars;
    }

    /**
     * Turns each char in place by XOR with a value picked by index % 5 from a five-value cycle,
     * then interns the result; a one-char array skips the first bounds check but is still
     * transformed once.
     */
    private static String decodeString(final char[] chars) {
        int limit = chars.length;
        int index = 0;
        boolean check = limit != 1;
        while(true) {
            if(check) {
                if(limit <= index) {
                    return new String(chars).intern();
                }
                check = false;
                continue;
            }
            int next;
            switch(index % 5) {
                case 0: {
                    next = 114;
                    break;
                }
                case 1: {
                    next = 40;
                    break;
                }
                case 2: {
                    next = 30;
                    break;
                }
                case 3: {
                    next = 14;
                    break;
                }
                default: {
                    next = 23;
                    break;
                }
            }
            chars[index] = (char)(chars[index] ^ next);
            ++index;
            check = true;
        }
    }
    
}
