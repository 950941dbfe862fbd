/*
 * Keeps the player's item inventory for the terraria screen as a map from slot index to Item, and
 * handles selecting, moving, stacking, consuming, deleting, drawing and saving those items. Each
 * frame, update first resolves a finished long-press drag and then, while the panel is closed,
 * lets a touch on one of the six bottom slots choose the item to place. While the panel is open, a
 * GestureDetector installed by toggle drives two-tap swaps and long-press drags, and both paths
 * end in swapInventorySlots, changeInventorySlot or deleteItem. The map key and each Item's slot
 * field must always agree, so every move rewrites both.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Main;
import com.fenlavex.rooms.terraria.screens.Terraria;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Inventory{
    Terraria terrariaScreen;
    TerrariaAssets assets;
    Main main;
    BitmapFont font;
    public static final int MATS_MADE = 12;
    /**
     * The static block below increments these arrays in place, because CHANGEABLE_TILES holds
     * references to them rather than copies, so at runtime GRASS_TILES holds 1 to 13 and
     * FLOATING_GRASS_TILES holds 20 to 23.
     */
    static int[] GRASS_TILES = {0,1,2,3,4,5,6,7,8,9,10,11,12};
    static int[] FLOATING_GRASS_TILES = {19,20,21,22};
    //the int[] are the tile types that are able to be changed in major ways, like grass to floating grass
    static int[][] CHANGEABLE_TILES = {GRASS_TILES, FLOATING_GRASS_TILES};
    //shift the changeable tile types ahead by 1, once
    static {
        for(int i = 0; i < CHANGEABLE_TILES.length; i++){
            for(int j = 0; j < CHANGEABLE_TILES[i].length; j++){
                CHANGEABLE_TILES[i][j]++;
            }
        }
    }
    /**
     * True while the full inventory panel is open; draw shows slots 6 to 41 and the trash only
     * then.
     */
    public boolean active;
    GestureDetector detector;
    Item dragingItem;
    /**
     * Lies at x 46 to 176, left of every slot (slots start at x 220), so a drop point can hit the
     * trash or a slot but not both.
     */
    Rectangle trashRect = new Rectangle(46,140,130,190);//x,y,width,height
    /**
     * Frame time kept from update so drawInventoryOverlay can advance the ghost animations.
     */
    float delta;
    /**
     * Seven rows of six: row 0 (slots 0 to 5) is the always-visible bar at y 0, rows 1 to 6 step
     * down from y 400 to y 100. Example: slot 7 is i 1, j 1, so x 280, y 400.
     */
    Rectangle[] inventoryBounds = new Rectangle[42];
    HashMap<Integer, Item> inventory = new HashMap<Integer, Item>();
    public enum Category {
        TILE, //meaning can be placed as a tile in the world
        CRAFTED,
        MAT
    }
    //holds tiles and items
    public Inventory(Terraria terrariaScreen){
        this.terrariaScreen = terrariaScreen;
        assets = terrariaScreen.a;
        main = terrariaScreen.m;
        font = terrariaScreen.g.a.font;
        // Tap slop of 20, double-tap window 0.4 s, long press after 0.5 s, fling delay 0.15 s; the
        // long press starts a drag.
        detector = new GestureDetector(20, .4f, 0.5f, .15f, gestureAdapter);
        int s = 0; for(int i = 0; i < 7; i++) for(int j = 0; j < 6; j++){
            inventoryBounds[s] = new Rectangle(220+j*60, i==0?0 : 400 - (i-1)*60, 60, 60);//x,y,width,height
            s++;
        }
    }
    public void saveData(){
        // The count is written so loadData reads back exactly this many keys; keys beyond it left
        // from a larger earlier save are ignored.
        terrariaScreen.prefs.putInteger("terrariaInventorySize", inventory.size());
        int i = 0; for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            // Stores category by its enum name so loadData can rebuild it with Category.valueOf;
            // the slot is stored too, because HashMap iteration order is not slot order.
            terrariaScreen.prefs.putString("terrariaInventory"+i, item.category +"," + item.type + "," + item.slot + "," +item.quantity);
            i++;
        }
    }
    public void loadData(){
        for(int i = 0; i < terrariaScreen.prefs.getInteger("terrariaInventorySize"); i++){
            String[] data = terrariaScreen.prefs.getString("terrariaInventory"+i).split(",");
            int slot = Integer.parseInt(data[2]);
            // Passing load as true skips onLooted, so restored items show no pickup ghost, and
            // quantity is then overwritten because the constructor starts at 1.
            Item item = new Item(Category.valueOf(data[0]), Integer.parseInt(data[1]), slot, true);
            item.quantity = Integer.parseInt(data[3]);
            inventory.put(slot, item);
        }
    }
    public void postConstruct(){
        loadData();
    }
    public void update(float delta2){
        delta = delta2;
        // While crafting is open the inventory ignores input entirely, including pending drag
        // drops.
        if(terrariaScreen.crafting.active)
            return;
        updateDragingItemResolution();
        //control the selection of the item
        if(!active && terrariaScreen.justTouched) {for(int i = 0; i < 6; i++){
            if(inventoryBounds[i].contains(terrariaScreen.x, terrariaScreen.y)){
                // MAT items cannot be selected for placing; the chosen item also gets its
                // changeable-tile group, or null, so the screen can cycle its type.
                if(inventory.containsKey(i) && inventory.get(i).category != Category.MAT){
                    terrariaScreen.placingItem = inventory.get(i);
                    terrariaScreen.possibleTiles = checkIfChangeableTile(terrariaScreen.placingItem.type);
                }
            }
        }}
    }
    /**Check if the type is within the changeable tiles, and return the array of changeable tiles*/
    private int[] checkIfChangeableTile(int type){
        // Linear search over every group. Example: type 1 is in GRASS_TILES after the shift, so
        // that whole array is returned; type 0 matches nothing and yields null.
        for(int i = 0; i < CHANGEABLE_TILES.length; i++){
            for(int j = 0; j < CHANGEABLE_TILES[i].length; j++){
                if(type == CHANGEABLE_TILES[i][j]){
                    return CHANGEABLE_TILES[i];
                }
            }
        }
        return null;
    }
    private void updateDragingItemResolution(){
        //if the dragingItem exists, and the screen is no longer being touched, process that a final click was entered
        //it is able to put it into another inventory slot or delete it
        if(dragingItem == null ||terrariaScreen.isTouched)
            return;
        // Runs only once the touch is released; dropping on an occupied slot swaps, on an empty
        // slot moves, and dropping back on its own slot swaps the item with itself, leaving it in
        // place.
        for(int i = 0; i < inventoryBounds.length; i++){
            if(inventoryBounds[i].contains(terrariaScreen.x, terrariaScreen.y)){
                //if there is an item in the inventory slot, swap it with this item
                if(inventory.containsKey(i)){
                    Item other = inventory.get(i);
                    swapInventorySlots(dragingItem, other);
                }
                //otherwise just change the slot of the item to the empty slot
                else {
                    changeInventorySlot(dragingItem, i);
                }
            }
        }
        if(trashRect.contains(terrariaScreen.x, terrariaScreen.y)){
            //if in the trash area, delete the selected item
            deleteItem(dragingItem);
        }
        if(dragingItem != null){
            // Unhides the item so Item.draw shows it again in its slot, whether or not it moved.
            dragingItem.hidden = false;
            dragingItem = null;
        }
    }
    public void add(Category category, int type) {
        // Multi-tile craftables are stored under their first tile type, so picking up any piece of
        // one stacks onto the same entry.
        Crafting.Craftable multicraftable = null;//if trying to add an item thats part of a craftable that has multiple textures
        if(category == Category.TILE)
            multicraftable = terrariaScreen.crafting.isItemMultiTile(type);
        if(multicraftable != null) {
            //add the first tile type of the multicraftable
            type = multicraftable.tileTypes[0];
        }

        //if inventory already contains an item, just add to quantity
        Item item = get(category, type);
        if(item != null){
            item.quantity++;
            // Restacking still shows a pickup ghost, matching what a new Item does through its
            // constructor.
            item.onLooted();
            return;
        }
        int findSlot = getFirstFreeSlot(category);
        // 999 is the sentinel from getFirstFreeSlot meaning all 42 slots are used; the item is
        // then discarded with only a console message.
        if(findSlot == 999){
            System.out.println("Inventory full!");
            return;
        }
        inventory.put(findSlot, new Item(category, type, findSlot, false));
    }
    private int getFirstFreeSlot(Category category){
        // Returns the lowest free index, so new items fill the six bar slots before the panel
        // slots; the category argument does not affect the choice.
        for(int i = 0; i < inventoryBounds.length; i++){
            if(!inventory.containsKey(i))
                return i;
        }
        return 999;
    }
    public Item get(Category category, int type){
        // Returns the first entry with the same category and type; add relies on there being at
        // most one such stack.
        for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            if(item.category == category && item.type == type)
                return item;
        }
        return null;
    }
    //a slot is active if it holds the item selected for swapping or the item being placed
    boolean activeSlot(int slot){
        return (firstItemToSwap != null && slot == firstItemToSwap.slot)
                || (terrariaScreen.placingItem != null && terrariaScreen.placingItem.slot == slot);
    }
    public void draw(){
        if(active)main.drawOverlay(Color.BLACK, .3f);
        for(int i = 0; i < inventoryBounds.length; i++){
            // The six bar slots are always drawn; the rest only while the panel is open.
            if(i<6||active) {
                terrariaScreen.m.drawTexture(activeSlot(i) ? assets.inventorySlotSelectedR : assets.inventorySlotR, inventoryBounds[i].x + inventoryBounds[i].width / 2, inventoryBounds[i].y + inventoryBounds[i].height / 2);
            }
        }
        if(active)main.drawTexture(assets.trashR, trashRect.x+trashRect.width/2, trashRect.y+trashRect.height/2);
        for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            entry.getValue().draw();
        }
        // The dragged item follows the touch point raised by 70, with multi-tile halves set 35
        // times the scale apart, for example 14 pixels at scale 0.4.
        if(dragingItem != null){
            if(dragingItem.multiTile){
                if(dragingItem.vertical){
                    main.drawTexture(dragingItem.textures[0], terrariaScreen.x, terrariaScreen.y - 35* dragingItem.textureScale+70, dragingItem.textureScale, 0);
                    main.drawTexture(dragingItem.textures[1], terrariaScreen.x, terrariaScreen.y + 35*dragingItem.textureScale+70, dragingItem.textureScale, 0);
                }
                else {
                    main.drawTexture(dragingItem.textures[0], terrariaScreen.x - 35* dragingItem.textureScale, terrariaScreen.y+70, dragingItem.textureScale, 0);
                    main.drawTexture(dragingItem.textures[1], terrariaScreen.x + 35* dragingItem.textureScale, terrariaScreen.y+70, dragingItem.textureScale, 0);
                }
            }
            else {
                main.drawTexture(dragingItem.textures[0], terrariaScreen.x, terrariaScreen.y + 70, dragingItem.textureScale, 0);
            }
        }
    }
    public void drawInventoryOverlay() {
        for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            entry.getValue().renderGhosts(delta);
        }
    }
    public class Item {
        boolean hidden;
        /**
         * Two entries so multi-tile items can hold both halves; for those the array is replaced by
         * the craftable's own array.
         */
        public TextureRegion[] textures = new TextureRegion[2];
        Array<Ghost> ghosts = new Array<>();
        Category category;
        public int type;
        public int slot;
        public int quantity;
        float textureScale;
        public boolean multiTile;
        public int[] tileTypes;
        public boolean vertical;
        class Ghost {
            /**
             * Starts 50 below the inventory toggle button, rises 40 units per second and fades at
             * 1 per second, so it lasts about one second. Example: after 0.5 s alpha is 0.5, drawn
             * alpha and scale factor a is 0.75 (scaled 0.825), and it has risen 20.
             */
            float yPos = terrariaScreen.inventoryToggle.y - 50, alpha = 1;
            void render(float delta) {
                yPos += 40 * delta;
                alpha -= delta;
                float a = alpha * .5f + .5f;
                // The batch colour tints the ghost and is reset to white so later draws are not
                // faded.
                terrariaScreen.b.setColor(1, 1, 1, a);
                drawTexture(terrariaScreen.inventoryToggle.x, yPos, a*1.1f);
                terrariaScreen.b.setColor(Color.WHITE);
            }
        }
        Item(Category category, int type, int slot, boolean load) {
            this.category = category;
            this.type = type;
            this.slot = slot;
            this.quantity = 1;
            // Only TILE and MAT set a texture and scale here; TILE uses the map's tileset entry
            // for its type.
            if (category == Category.TILE) {
                textures[0] = assets.map.getTileSets().getTile(type).getTextureRegion();
                textureScale = .6f;
                Crafting.Craftable multicraftable = terrariaScreen.crafting.isItemMultiTile(type);
                if (multicraftable != null) {
                    multiTile = true;
                    textureScale = .4f;
                    textures = multicraftable.textures;
                    tileTypes = multicraftable.tileTypes;
                    vertical = multicraftable.vertical;
                }
            }
            else if(category == Category.MAT) {
                textures[0] = assets.matR[type];
                textureScale = .9f;
            }
            if (!load) onLooted();
        }

        void renderGhosts(float delta) {
            // Walks backwards so removeIndex does not skip the ghost that shifts into the removed
            // index.
            for(int i = ghosts.size-1; i >= 0; i--){
                Ghost ghost = ghosts.get(i);
                ghost.render(delta);
                if(ghost.alpha <= 0){
                    ghosts.removeIndex(i);
                }
            }
        }
        public void incrementItemType(int[] tiles) {
            // If the current type is not in tiles, currentPos stays 0 and the type jumps to
            // tiles[1]. Example: type 13 in GRASS_TILES is index 12, plus one is 13, which wraps
            // to 0, giving type 1.
            int currentPos = 0; for(int i = 0; i < tiles.length; i++){
                if(this.type == tiles[i]){
                    currentPos = i;
                    break;
                }
            }
            currentPos += 1;
            if(currentPos >= tiles.length)
                currentPos = 0;
            this.type = tiles[currentPos];
            // Only the first texture is refreshed, matching the single texture of a non-multi-tile
            // item.
            this.textures[0] = assets.map.getTileSets().getTile(this.type).getTextureRegion();
        }
        void draw() {
            if(hidden)
                return;
            if(slot < 6|| active) {
                float x = inventoryBounds[slot].x + inventoryBounds[slot].width / 2, y = inventoryBounds[slot].y + inventoryBounds[slot].height / 2;
                drawTexture(x, y, 1);
                // The count is right-aligned in a 60-wide box starting 35 left of centre, so it
                // ends 25 right of the slot centre.
                if(quantity > 1){
                    font.getData().setScale(.25f);
                    font.draw(terrariaScreen.b, ""+quantity, x - 35, y - 8,  60, Align.right, false);
                }
            }
        }
        /**
         * The third argument scales the drawing, not its transparency; ghosts pass their fade
         * factor to shrink as they fade.
         */
        void drawTexture(float x, float y, float alpha){
            if(!multiTile) {
                main.drawTexture(textures[0], x, y, textureScale*alpha);
            }
            else if(tileTypes.length == 2){
                if(vertical) {
                    main.drawTexture(textures[0], x, y - 35 * alpha* textureScale, textureScale*alpha);
                    main.drawTexture(textures[1], x, y + 35 * alpha * textureScale, textureScale*alpha);
                }
                else {
                    main.drawTexture(textures[0], x - 35 * textureScale * alpha, y, textureScale*alpha);
                    main.drawTexture(textures[1], x + 35 * textureScale * alpha, y, textureScale * alpha);
                }
            }
        }
        public void onLooted() {
            ghosts.add(new Ghost());
        }
    }
    public void toggle(boolean value){
        active = value;
        if(value){
            // Opening routes touch input to this detector; closing clears the pending swap
            // selection but leaves the input processor unchanged.
            Gdx.input.setInputProcessor(detector);
        }
        else {
            firstItemToSwap = null;
        }
    }

    Item firstItemToSwap;
    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean tap(float x, float y, int count, int button) {
            // Hit-tests the screen's touch position, not the tap arguments. The first tap on an
            // item selects it; the next tap on an item swaps, on an empty slot moves.
            for(int i = 0; i < inventoryBounds.length; i++){
                if(!(inventoryBounds[i].contains(terrariaScreen.x, terrariaScreen.y)))
                    continue;
                if(inventory.containsKey(i)) {
                    if(firstItemToSwap == null){
                        firstItemToSwap = inventory.get(i);
                    }
                    else {
                        Item other = inventory.get(i);
                        swapInventorySlots(firstItemToSwap, other);
                        firstItemToSwap = null;
                    }
                }
                else {
                    if(firstItemToSwap != null) {
                        changeInventorySlot(firstItemToSwap, i);
                        firstItemToSwap = null;
                    }
                }
            }
            // A selected item tapped onto the trash is removed; a second item selection or move
            // has already cleared it.
            if(firstItemToSwap != null && trashRect.contains(terrariaScreen.x, terrariaScreen.y)){
                deleteItem(firstItemToSwap);
            }
            // Returning false leaves the gesture unconsumed for any other handler.
            return false;
        }
        @Override
        public boolean longPress(float x, float y) {
            for(int i = 0; i < inventoryBounds.length; i++) {
                if (inventoryBounds[i].contains(terrariaScreen.x, terrariaScreen.y)) {
                    if (inventory.containsKey(i)) {
                        // A long press cancels any two-tap selection and hides the item in its
                        // slot while the drag draws it at the touch.
                        firstItemToSwap = null;
                        dragingItem = inventory.get(i);
                        dragingItem.hidden = true;
                    }
                }
            }
            return false;
        }

    };
    void swapInventorySlots(Item item1, Item item2){
        // Both keys are removed before either put, so the swap works even when both items share
        // one slot.
        inventory.remove(item1.slot);
        inventory.remove(item2.slot);
        inventory.put(item1.slot, item2);
        inventory.put(item2.slot, item1);
        //now swap the actual slot values of both items
        int s = item1.slot;
        item1.slot = item2.slot;
        item2.slot = s;
    }
    void changeInventorySlot(Item item, int slot){
        // Put before remove is safe only because the target slot differs from the item's current
        // one; callers pass only empty slots.
        inventory.put(slot, item);
        inventory.remove(item.slot);
        item.slot = slot;
    }
    public void retrieve(int amount) {

    }
    public void deleteItem(Item item) {
        // Clears both selections so no stale reference to the removed item stays active.
        inventory.remove(item.slot);
        firstItemToSwap = null;
        dragingItem = null;
    }
    public void consumeItem(Item item){
        item.quantity--;
        // A quantity of zero or less removes the whole stack from its slot.
        if(item.quantity <= 0){
            deleteItem(item);
        }
    }
    public void consumeItem(Category category, int type){
        Item found = null;
        Iterator<Map.Entry<Integer, Item>> iterator = inventory.entrySet().iterator();
        while(iterator.hasNext()){
            Item item = iterator.next().getValue();
            // Uses the first stack matching category and type; if none exists nothing changes and
            // no error is raised.
            if(item.category == category && item.type == type){
                found = item;
                break;
            }
        }
        if(found != null){
            found.quantity--;
            if(found.quantity <= 0){
                deleteItem(found);
            }
        }
    }
}
