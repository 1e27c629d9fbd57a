package app.scene;

import app.core.Scene;
import app.core.SceneCallback;
import engine.scene.base.RecyclableBase;
import app.scene.model.DataSource;
import app.scene.model.Entry;
import app.scene.model.EntryList;
import app.scene.model.ProfileModel;
import app.scene.model.SceneConfig;
import app.scene.model.SceneInfo;
import app.scene.model.SceneRequest;
import app.scene.model.Settings;
import app.ui.text.SceneHost;
import neat.codec.Cursor;
import neat.codec.KeyChecker;
import neat.codec.Primitives;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.dump.Node;
import neat.dump.ObjectDumper;
import neat.codec.dump.ReferenceLoader;
import neat.system.ObjectPool;
import neat.system.audio.StorageService;

public class ProfileSettings extends Widget implements SceneCallback {
    private static final int STATE_DONE = 3;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_READY = 2;
    private static final ResourceStream LIST_NAME;
    private static final ResourceStream ENTRY_NAME;
    private static ObjectPool pool;
    private ResourceStream sourceId = null;
    private Settings settings = null;
    private ResourceStream lastFilter = null;
    private SceneInfo nextScene = null;
    private boolean closeOthers;
    private ResourceStream extraText = null;
    private ReferenceTracker references = null;
    private SceneConfig pendingConfig = null;
    public volatile int timeoutMillis = 50;
    private int activeTimeoutMillis;
    private static Class classRef;
    private static String[] strings = {xorString(xorChars("")), xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))};

    static {
        LIST_NAME = ResourceStream.fromString(xorString(xorChars("")));
        ENTRY_NAME = ResourceStream.fromString(xorString(xorChars("")));
        pool = new ObjectPool(ProfileSettings.class);
    }

    private void bindSource() {
        releaseSource();
        ProfileModel profileModel = (ProfileModel) this.model;
        if (profileModel.source != null) {
            Node node = profileModel.source.resolve();
            if (node instanceof DataSource) {
                this.sourceId = node.getId().copy();
                scene.addSource((DataSource) node);
            } else {
                throw new RuntimeException(strings[4] + profileModel.source);
            }
        }
    }

    private void releaseSource() {
        ResourceStream id = this.sourceId;
        if (id != null) {
            CsvEditor csvEditor = (CsvEditor) scene.findBySource(id);
            if (csvEditor != null) {
                scene.removeChild(csvEditor);
            }
            this.sourceId.delete();
            this.sourceId = null;
        }
    }

    public Settings getSettings() {
        return this.settings;
    }

    public void loadSettings() {
        Settings current = this.settings;
        if (current != null) {
            current.delete();
            this.settings = null;
        }
        ResourceStream name = ResourceStream.fromString(strings[1]);
        ResourceStream dir = Primitives.resolvePath(name, scene.getBaseDir());
        name.delete();
        if (dir.length() > 0) {
            ((StorageService) scene.getService(StorageService.KEY)).prepare(dir, true);
        }
        dir.delete();
        ProfileModel profileModel = (ProfileModel) getModel();
        if (profileModel.settingsFile != null) {
            this.settings = (Settings) profileModel.settingsFile.resolve();
        }
        if (this.settings == null && profileModel.defaultSettings != null) {
            this.settings = (Settings) profileModel.defaultSettings.resolve();
        }
        if (this.settings == null) {
            throw new RuntimeException(strings[3]);
        }
        applyFilter();
        fillDefaults();
    }

    public void saveSettings() {
        ResourceStream name;
        if (this.settings == null) {
            return;
        }
        ProfileModel profileModel = (ProfileModel) getModel();
        if (profileModel.settingsFile != null) {
            ObjectDumper objectDumper = ObjectDumper.get();
            ResourceStream dump = objectDumper.serialize(this.settings);
            objectDumper.delete();
            this.activeTimeoutMillis = this.timeoutMillis;
            name = ResourceStream.fromString(strings[1]);
            ResourceStream dir = Primitives.resolvePath(name, scene.getBaseDir());
            name.delete();
            if (dir.length() > 0) {
                ResourceStream file = Primitives.resolvePath(profileModel.settingsFile.path, scene.getBaseDir());
                ((StorageService) scene.getService(StorageService.KEY)).write(dir, file, dump);
                file.delete();
            }
            dir.delete();
            dump.delete();
        }
        syncFilter();
    }

    public ResourceStream getPath() {
        ResourceStream path;
        Settings current = this.settings;
        if (current.path != null) {
            path = current.path.copy();
        } else {
            StorageService storageService = (StorageService) scene.getService(StorageService.KEY);
            if (storageService == null || (path = storageService.getDefaultPath()) == null) {
                return null;
            }
        }
        return path;
    }

    private void syncFilter() {
        ResourceStream path;
        if (!SceneHandler.filterEnabled) {
            return;
        }
        ResourceStream filter = buildFilterString();
        if (filter == null) {
            return;
        }
        if (!filter.equals(this.lastFilter)) {
            ResourceStream previous = this.lastFilter;
            if (previous != null) {
                previous.delete();
            }
            this.lastFilter = filter.copy();
            if (SceneHandler.filterPath == null) {
                path = scene.getConfigPath();
            } else {
                path = SceneHandler.filterPath.copy();
            }
            TextBuilder builder = TextBuilder.create();
            builder.append(SceneHandler.filterPrefix);
            if (SceneHandler.filterFormat != null) {
                Primitives.appendFormatted(builder, SceneHandler.filterFormat, filter);
            } else {
                builder.append(filter);
            }
            ResourceStream value = builder.build();
            scene.writeValue(path, SceneHandler.filterKey, value, SceneHandler.filterMode);
            value.delete();
            if (path != null) {
                path.delete();
            }
        }
        filter.delete();
    }

    private void applyFilter() {
        ResourceStream path;
        if (!SceneHandler.filterEnabled) {
            return;
        }
        if (SceneHandler.filterPath == null) {
            path = getPath();
        } else {
            path = SceneHandler.filterPath.copy();
        }
        ResourceStream value = scene.readValue(path, SceneHandler.filterKey, SceneHandler.filterDefault, SceneHandler.filterMode, 20);
        if (path != null) {
            path.delete();
        }
        parseFilterString(value);
    }

    // Builds "[primary][secondary][]"; returns null when both parts are empty.
    private ResourceStream buildFilterString() {
        boolean hasContent = false;
        TextBuilder builder = TextBuilder.create();
        for (int part = 0; part < 3; part++) {
            builder.appendChar('[');
            switch (part) {
                case 0:
                    if (this.settings.primaryFilter != null && this.settings.primaryFilter.length() > 0) {
                        builder.append(this.settings.primaryFilter);
                        hasContent = true;
                    }
                    break;
                case 1:
                    if (this.settings.secondaryFilter != null && this.settings.secondaryFilter.length() > 0) {
                        builder.append(this.settings.secondaryFilter);
                        hasContent = true;
                    }
                    break;
                default:
                    break;
            }
            builder.appendChar(']');
        }
        if (!hasContent) {
            builder.delete();
            return null;
        }
        return builder.build();
    }

    private void parseFilterString(ResourceStream value) {
        if (value == null) {
            return;
        }
        ResourceStream trimmed = value.trim();
        if (trimmed.length() > 0) {
            if (!trimmed.equals(this.lastFilter)) {
                int part = 0;
                int fromIndex = 0;
                while (true) {
                    int open = trimmed.indexOf('[', fromIndex);
                    if (open < 0) {
                        break;
                    }
                    int close = trimmed.indexOf(']', open);
                    if (close < 0) {
                        break;
                    }
                    if (open + 1 < close) {
                        ResourceStream content = trimmed.substring(open + 1, close);
                        if (part != 0) {
                            if (part == 1) {
                                if (this.settings.secondaryFilter != null) {
                                    this.settings.secondaryFilter.delete();
                                }
                                this.settings.secondaryFilter = content.copy();
                            }
                        } else {
                            if (this.settings.primaryFilter != null) {
                                this.settings.primaryFilter.delete();
                            }
                            this.settings.primaryFilter = content.copy();
                        }
                        content.delete();
                    }
                    fromIndex = close + 1;
                    if (fromIndex >= trimmed.length()) {
                        break;
                    } else {
                        part++;
                    }
                }
                ResourceStream previous = this.lastFilter;
                if (previous != null) {
                    previous.delete();
                }
                this.lastFilter = buildFilterString();
            }
        }
        trimmed.delete();
    }

    private void fillDefaults() {
        GameScene gameScene;
        if (this.settings == null) {
            return;
        }
        if (this.settings.primaryFilter == null) {
            ResourceStream primary = scene.getDefaultPrimaryFilter();
            if (primary != null) {
                this.settings.primaryFilter = primary.copy();
            }
        }
        if (this.settings.secondaryFilter == null) {
            ResourceStream secondary = scene.getDefaultSecondaryFilter();
            if (secondary != null) {
                this.settings.secondaryFilter = secondary.copy();
            }
        }
        if (SceneHost.defaultsEnabled) {
            gameScene = (GameScene) scene.getService(GameScene.KEY);
            if (this.settings.sourceName == null) {
                ResourceStream name = null;
                if (SceneHost.preferAlternateName) {
                    name = gameScene.getPreferredName();
                }
                if (name == null) {
                    name = gameScene.getName();
                }
                if (name != null) {
                    this.settings.sourceName = name.copy();
                }
            }
            if (this.settings.sourceTitle == null) {
                ResourceStream title = gameScene.getTitle();
                if (title != null) {
                    this.settings.sourceTitle = title.copy();
                }
            }
            if (this.settings.sourceInfo == null) {
                ResourceStream info = gameScene.getInfo();
                if (info != null) {
                    this.settings.sourceInfo = info.copy();
                }
            }
        }
    }

    boolean setScene(SceneRequest request) {
        SceneInfo current = this.nextScene;
        if (current != null) {
            current.delete();
            this.nextScene = null;
        }
        Node node = request.resolve();
        if (node instanceof SceneInfo) {
            this.nextScene = (SceneInfo) node;
            this.closeOthers = request.closeOthers;
            if (request.referencePath != null || request.extraReferencePath != null) {
                if (this.references != null) {
                    this.references.clear();
                } else {
                    this.references = ReferenceTracker.create();
                }
                if (request.referencePath != null) {
                    StorageService storageService = (StorageService) scene.getService(StorageService.KEY);
                    ReferenceLoader loader = ReferenceLoader.obtain();
                    ReferenceTracker loaded = loader.load(storageService, scene.getBaseDir(), request.referencePath);
                    loader.delete();
                    Cursor cursor = loaded.cursor();
                    while (cursor.hasNext()) {
                        this.references.add(cursor.next());
                    }
                    cursor.delete();
                    loaded.delete();
                }
                if (request.extraReferencePath != null) {
                    StorageService storageService = (StorageService) scene.getService(StorageService.KEY);
                    ReferenceLoader loader = ReferenceLoader.obtain();
                    ReferenceTracker loaded = loader.load(storageService, scene.getBaseDir(), request.extraReferencePath);
                    loader.delete();
                    Cursor cursor = loaded.cursor();
                    while (cursor.hasNext()) {
                        this.references.add(cursor.next());
                    }
                    cursor.delete();
                    loaded.delete();
                }
            }
            if (request.config != null) {
                Node configNode = request.config.resolve();
                if (configNode instanceof SceneConfig) {
                    this.pendingConfig = (SceneConfig) configNode;
                } else {
                    throw new RuntimeException(strings[2] + configNode);
                }
            }
            return true;
        }
        throw new RuntimeException(strings[2] + request);
    }

    private void finishRequest() {
        if (this.nextScene != null) {
            scene.removeCallback(this);
            if (this.closeOthers) {
                scene.closeAll();
            }
            Scene opened = scene.openScene(this.nextScene);
            this.nextScene = null;
            if (opened instanceof ConfigurableScene) {
                ConfigurableScene configurableScene = (ConfigurableScene) opened;
                SceneConfig config = this.pendingConfig;
                if (config != null) {
                    configurableScene.configure(config);
                    this.pendingConfig.delete();
                    this.pendingConfig = null;
                }
            } else {
                throw new RuntimeException(strings[0] + opened);
            }
        }
        if (this.references != null) {
            if (this.references.isEmpty()) {
                this.references.delete();
                this.references = null;
            } else {
                Node node = (Node) this.references.first();
                scene.showNode(node, false);
            }
        }
    }

    // Stores the name and key only if the key passes the check (when checking is enabled).
    @Override
    public final boolean setCustomRange(ResourceStream name, ResourceStream key) {
        if (SceneHandler.keyCheckEnabled) {
            if (this.activeTimeoutMillis < 0 || key == null) {
                return false;
            }
            boolean valid = false;
            try {
                valid = KeyChecker.isValidKey(key.toString(), this.activeTimeoutMillis);
            } catch (Throwable e) {
            }
            if (!valid) {
                return false;
            }
            Settings current = getSettings();
            if (current.registeredName != null) {
                current.registeredName.delete();
                current.registeredName = null;
            }
            if (current.registrationKey != null) {
                current.registrationKey.delete();
                current.registrationKey = null;
            }
            if (name != null) {
                current.registeredName = name.copy();
            }
            if (key != null) {
                current.registrationKey = key.copy();
            }
            saveSettings();
        }
        return true;
    }

    @Override
    public final boolean isRangeValid() {
        if (SceneHandler.keyCheckEnabled) {
            Settings current = getSettings();
            if (current.registrationKey == null) {
                return false;
            }
            try {
                return KeyChecker.isValidKey(current.registrationKey.toString(), this.activeTimeoutMillis);
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    private Entry findEntry(ResourceStream firstKey, ResourceStream secondKey) {
        if (!SceneHost.entriesEnabled) {
            return null;
        }
        Settings settings = getSettings();
        if (settings.entries == null) {
            return null;
        }
        Cursor cursor = settings.entries.cursor();
        while (cursor.hasNext()) {
            Entry entry = (Entry) cursor.next();
            if ((entry.firstKey == null || entry.firstKey.equals(firstKey)) && (entry.secondKey == null || entry.secondKey.equals(secondKey))) {
                cursor.delete();
                return entry;
            }
        }
        cursor.delete();
        return null;
    }

    private Entry getOrCreateEntry(ResourceStream firstKey, ResourceStream secondKey) {
        if (!SceneHost.entriesEnabled) {
            return null;
        }
        Entry entry = findEntry(firstKey, secondKey);
        if (entry == null) {
            Settings current = getSettings();
            if (current.entries == null) {
                current.entries = EntryList.create();
                current.entries.setName(LIST_NAME);
            }
            entry = Entry.create();
            entry.setName(ENTRY_NAME);
            entry.firstKey = firstKey.copy();
            entry.secondKey = secondKey.copy();
            current.entries.put(ENTRY_NAME, entry);
            saveSettings();
        }
        return entry;
    }

    public void setEntryValue(ResourceStream firstKey, ResourceStream secondKey, ResourceStream value) {
        if (!SceneHost.entriesEnabled) {
            return;
        }
        Entry entry = getOrCreateEntry(firstKey, secondKey);
        if (entry != null) {
            if (entry.value != null) {
                entry.value.delete();
                entry.value = null;
            }
            if (value != null) {
                entry.value = value.copy();
            }
            saveSettings();
        }
    }

    public ResourceStream getEntryValue(ResourceStream firstKey, ResourceStream secondKey) {
        if (!SceneHost.entriesEnabled) {
            return null;
        }
        Entry entry = findEntry(firstKey, secondKey);
        if (entry == null) {
            return null;
        }
        return entry.value;
    }

    @Override
    protected void readAttributes(RecyclableBase attributes) {
        super.readAttributes(attributes);
        if (attributes instanceof ProfileModel) {
            ProfileModel profileModel = (ProfileModel) attributes;
        } else {
            throw new RuntimeException(strings[5] + attributes);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindSource();
        loadSettings();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onFinish(int status) {
        finishRequest();
    }

    public static ProfileSettings obtain() {
        return (ProfileSettings) pool.obtain();
    }

    @Override
    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        super.reuse();
    }

    @Override
    public void recycle() {
        releaseSource();
        super.recycle();
        if (this.settings != null) {
            this.settings.delete();
            this.settings = null;
        }
        if (this.lastFilter != null) {
            this.lastFilter.delete();
            this.lastFilter = null;
        }
        if (this.extraText != null) {
            this.extraText.delete();
            this.extraText = null;
        }
        if (this.references != null) {
            this.references.clear();
            this.references.delete();
            this.references = null;
        }
        if (this.nextScene != null) {
            this.nextScene.delete();
            this.nextScene = null;
        }
        if (this.pendingConfig != null) {
            this.pendingConfig.delete();
            this.pendingConfig = null;
        }
    }

    static Class loadClass(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x23;
        return chars;
    }

    private static String xorString(char[] chars) {
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
