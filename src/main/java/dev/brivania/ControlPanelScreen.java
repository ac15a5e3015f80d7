/*
 * Builds a tabbed control console over the client-side display registry ClientDisplays and the
 * audience registry ClientAudience. Every rebuild copies typed text out of the live edit boxes,
 * optionally reloads editor values from the selected display, discards all widgets and lays out
 * the current tab's cards, notes and buttons inside a scrollable content area. Button lambdas
 * mostly send named messages through BrivaNia.sendControl or BrivaNia.sendAudienceAction, or
 * change local per-display settings, and set the status line shown in the footer. m_86600_
 * compares revision counters to pick up remote changes and rebuild, and a pending name lets a
 * newly created, duplicated or renamed display be selected once it arrives. Tab choice, per-tab
 * scroll and copied settings are static, so they outlive a single screen instance.
 */
package dev.brivania;

import dev.brivania.core.DisplayRules;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ControlPanelScreen extends Screen {
    /**
     * The sidebar order and labels differ from this declaration order: CINEMA is shown as ACCESS,
     * TRANSFORM as PLACE, DISPLAY as QUALITY and BROWSER as WEB / PIP.
     */
    private enum Tab { OVERVIEW, SCREENS, CINEMA, TRANSFORM, DISPLAY, AUDIO, BROWSER }
    /**
     * Picks the colour scheme FlatButton draws with; NORMAL is handled by the switch's default
     * branch.
     */
    private enum Tone { NORMAL, PRIMARY, GOOD, WARN, DANGER, GHOST }

    /**
     * Static, so a new screen opens on whichever tab was last shown; cinema() overwrites it before
     * constructing.
     */
    private static Tab rememberedTab = Tab.OVERVIEW;
    /**
     * Scroll offset in pixels per tab, kept across screen instances; scroll() clamps it to the
     * current content height before use.
     */
    private static final EnumMap<Tab,Integer> rememberedScroll = new EnumMap<>(Tab.class);
    /**
     * Shared by every instance and null until COPY SETTINGS is pressed; while null the paste
     * button is built disabled.
     */
    private static CompoundTag copiedSettings;

    /**
     * When true, initialisation selects the display the player is looking at, overriding the
     * shared selection.
     */
    private final boolean targetLooking;
    /**
     * Copied from the static remembered tab at construction time.
     */
    private Tab tab = rememberedTab;
    /**
     * Local selection, mirrored into ClientDisplays.selectedId by selectId so other screens see
     * the same choice.
     */
    private UUID selectedId;
    /**
     * pendingName is set by create, duplicate and rename and cleared by the tick once a display
     * with that name (ignoring case) exists; status is the footer text unless a button hint is
     * hovered.
     */
    private String pendingName, status = "Ready";
    private double step = 1.0, rotationStep = 5.0, placementDistance = 8.0, scalePercent = 10.0;
    /**
     * Last revision counters the screen has reacted to; the tick rebuilds whenever either
     * registry's counter differs.
     */
    private long seenRevision = -1, seenAudienceRevision = -1;
    /**
     * Name of the room chosen in the ACCESS tab; empty lets selectedRoomGroup fall back to the
     * screen's room or the first room.
     */
    private String selectedAudienceGroup = "";

    /**
     * References to the edit boxes built in the current layout; each is null when its tab is not
     * shown or when contentEdit left it out because it lay outside the viewport.
     */
    private EditBox createName,createWidth,createHeight,searchBox,sizeWidth,sizeHeight,urlBox,renameBox,audioFull,audioZero,createGroupBox,moveStepInput,rotationStepInput,placementInput,scalePercentInput;
    /**
     * Text backing store for the edit boxes, which are recreated on every rebuild; captureFields
     * writes back into these before the boxes are dropped.
     */
    private String createNameText="screen1", createWidthText="16", createHeightText="9", searchText="", urlText="", renameText="", sizeWidthText="", sizeHeightText="", audioFullText="", audioZeroText="", createGroupText="cinema", moveStepText="1", rotationStepText="5", placementText="8", scalePercentText="10";

    /**
     * Cards and notes are pure layout records in content coordinates, drawn by the render method;
     * hintButtons holds only buttons with a non-blank hint, for the footer.
     */
    private final List<Card> cards = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<FlatButton> hintButtons = new ArrayList<>();
    /**
     * Total height of the current tab's content in pixels, set by each build method; it drives
     * maxScroll and the scrollbar.
     */
    private int contentHeight;
    private boolean scrollbarDragging;
    /**
     * Vertical distance between the cursor and the thumb's top at the moment of grabbing, kept so
     * dragging does not make the thumb jump.
     */
    private int scrollbarDragOffset;
    /**
     * y is measured from the top of the content area before scrolling is applied; h is the card's
     * height.
     */
    private record Card(int y,int h,String title,String subtitle){}
    private record Note(int y,String text){}

    public ControlPanelScreen(boolean targetLooking){ super(Component.m_237113_("BrivaNia Control Console")); this.targetLooking=targetLooking; }
    /**
     * Opens the console on the CINEMA tab, labelled ACCESS in the sidebar.
     */
    public static ControlPanelScreen cinema(){ rememberedTab=Tab.CINEMA; return new ControlPanelScreen(false); }
    @Override public boolean m_7043_(){ return false; }

    /**
     * Keeps the shared selection only if that display still exists, lets look-targeting override
     * it, and records both revisions so the first tick does not trigger a redundant rebuild before
     * refresh builds the layout.
     */
    @Override protected void m_7856_(){ if(ClientDisplays.selectedId!=null&&ClientDisplays.displays.containsKey(ClientDisplays.selectedId)) selectedId=ClientDisplays.selectedId; if(targetLooking){ Display d=ClientDisplays.lookedAt(); if(d!=null){ selectId(d.id); status="Targeted "+d.name; } } seenRevision=ClientDisplays.revision; seenAudienceRevision=ClientAudience.revision; refresh(); }

    /**
     * Panel is capped at 900 wide and otherwise keeps 28 pixels of margin, e.g. f_96543_ 640 gives
     * 612 and panelX 14.
     */
    private int panelW(){ return Math.min(900, f_96543_-28); }
    /**
     * Capped at 500 high, otherwise 24 pixels of margin, e.g. f_96544_ 360 gives 336 and panelY
     * 12.
     */
    private int panelH(){ return Math.min(500, f_96544_-24); }
    private int panelX(){ return (f_96543_-panelW())/2; }
    private int panelY(){ return (f_96544_-panelH())/2; }
    private int headerH(){ return 74; }
    private int sidebarW(){ return 150; }
    private int footerH(){ return 32; }
    /**
     * Content starts 20 pixels right of the 150-pixel sidebar; with panelX 14 and panelW 612 this
     * is x 184 and width 612-150-34 = 428.
     */
    private int contentX(){ return panelX()+sidebarW()+20; }
    private int contentW(){ return panelW()-sidebarW()-34; }
    /**
     * With panelY 12 and panelH 336 the content runs from 12+74+12 = 98 to 12+336-32-10 = 306, a
     * 208-pixel viewport.
     */
    private int contentTop(){ return panelY()+headerH()+12; }
    private int contentBottom(){ return panelY()+panelH()-footerH()-10; }
    /**
     * Never below 40, so scroll maths still works when the window is very short.
     */
    private int viewportH(){ return Math.max(40, contentBottom()-contentTop()); }
    /**
     * Zero when everything fits; e.g. the PLACE tab's 1130 pixels in a 208-pixel viewport allow
     * 922 pixels of scroll.
     */
    private int maxScroll(){ return Math.max(0, contentHeight-viewportH()); }
    /**
     * Negative stored values read as zero; while contentHeight is still zero at the start of a
     * rebuild, the stored value is returned unclamped because the real height is not known yet.
     */
    private int scroll(){ int remembered=Math.max(0,rememberedScroll.getOrDefault(tab,0)); return contentHeight<=0 ? remembered : Math.min(maxScroll(), remembered); }
    /**
     * Builds a fresh sorted copy on each call: favourites first, then by name ignoring case, so
     * cycling and the library list share one order.
     */
    private List<Display> ordered(){ ArrayList<Display> all=new ArrayList<>(ClientDisplays.displays.values()); all.sort(Comparator.comparingInt((Display d)->d.favorite?0:1).thenComparing(d->d.name.toLowerCase(Locale.ROOT))); return all; }
    /**
     * Case-insensitive substring match on the trimmed search text; empty text returns the full
     * ordered list.
     */
    private List<Display> filtered(){ String q=searchText.trim().toLowerCase(Locale.ROOT); if(q.isEmpty()) return ordered(); return ordered().stream().filter(d->d.name.toLowerCase(Locale.ROOT).contains(q)).toList(); }
    private void selectId(UUID id){ selectedId=id; ClientDisplays.selectedId=id; }
    /**
     * Resolves the selection by falling back step by step: the local id, then the shared id
     * (adopted locally), then the first display in sorted order, which becomes selected as a side
     * effect. Returns null only when there are no displays.
     */
    private Display selected(){ if(selectedId!=null){ Display d=ClientDisplays.displays.get(selectedId); if(d!=null) return d; } if(ClientDisplays.selectedId!=null){ Display d=ClientDisplays.displays.get(ClientDisplays.selectedId); if(d!=null){ selectedId=d.id; return d; } } List<Display> all=ordered(); if(all.isEmpty()) return null; selectId(all.get(0).id); return all.get(0); }

    /**
     * Every button is registered through m_142416_; only those with a non-blank hint are also
     * tracked for the footer.
     */
    private FlatButton button(String label,int x,int y,int w,int h,Tone tone,boolean selected,String hint,Runnable press){ FlatButton b=new FlatButton(x,y,w,h,Component.m_237113_(label),tone,selected,hint,press); m_142416_(b); if(hint!=null&&!hint.isBlank()) hintButtons.add(b); return b; }
    /**
     * Turns a content-relative y into screen y and returns null, without registering anything, if
     * the 22-pixel button would cross either edge of the viewport. E.g. relY 294 with scroll 0 and
     * a 208-pixel viewport is omitted; callers must null-check the result, and scrolling rebuilds
     * the layout so the button appears later.
     */
    private FlatButton contentButton(String label,int relY,int xOff,int w,Tone tone,boolean selected,String hint,Runnable press){ int y=contentTop()+relY-scroll(); if(y<contentTop()||y+22>contentBottom()) return null; return button(label,contentX()+xOff,y,w,22,tone,selected,hint,press); }
    /**
     * Same viewport rule as contentButton, so the box reference may be null; the box gets the
     * given length limit and starts with the stored text.
     */
    private EditBox contentEdit(String label,int relY,int xOff,int w,String value,int max){ int y=contentTop()+relY-scroll(); if(y<contentTop()||y+22>contentBottom()) return null; EditBox e=new EditBox(f_96547_,contentX()+xOff,y,w,22,Component.m_237113_(label)); e.m_94199_(max); e.m_94144_(value); e.m_257771_(Component.m_237113_(label)); m_142416_(e); return e; }
    private void card(int y,int h,String title,String subtitle){ cards.add(new Card(y,h,title,subtitle)); }
    /**
     * Blank or null text adds nothing, so callers can pass optional notes.
     */
    private void note(int y,String text){ if(text!=null&&!text.isBlank()) notes.add(new Note(y,text)); }

    /**
     * Must run before the boxes are discarded on rebuild; boxes that are null, because they were
     * not built or were scrolled away, leave their stored text untouched.
     */
    private void captureFields(){ if(createName!=null) createNameText=createName.m_94155_(); if(createWidth!=null) createWidthText=createWidth.m_94155_(); if(createHeight!=null) createHeightText=createHeight.m_94155_(); if(searchBox!=null) searchText=searchBox.m_94155_(); if(moveStepInput!=null) moveStepText=moveStepInput.m_94155_(); if(rotationStepInput!=null) rotationStepText=rotationStepInput.m_94155_(); if(placementInput!=null) placementText=placementInput.m_94155_(); if(scalePercentInput!=null) scalePercentText=scalePercentInput.m_94155_(); if(sizeWidth!=null) sizeWidthText=sizeWidth.m_94155_(); if(sizeHeight!=null) sizeHeightText=sizeHeight.m_94155_(); if(urlBox!=null) urlText=urlBox.m_94155_(); if(renameBox!=null) renameText=renameBox.m_94155_(); if(audioFull!=null) audioFullText=audioFull.m_94155_(); if(audioZero!=null) audioZeroText=audioZero.m_94155_(); if(createGroupBox!=null) createGroupText=createGroupBox.m_94155_(); }
    /**
     * Without overwrite, only empty fields are filled, so text the user is editing survives
     * ordinary rebuilds; with overwrite every field reloads from the display. Sizes are effective
     * sizes, e.g. width 16 at scale 2 shows "32".
     */
    private void syncEditorValues(boolean overwrite){ Display d=selected(); if(d==null) return; if(overwrite||sizeWidthText.isEmpty()) sizeWidthText=fmt(d.width*d.scale); if(overwrite||sizeHeightText.isEmpty()) sizeHeightText=fmt(d.height*d.scale); if(overwrite||urlText.isEmpty()) urlText=d.url; if(overwrite||renameText.isEmpty()) renameText=d.name; if(overwrite||audioFullText.isEmpty()) audioFullText=fmt(d.fullVolumeDistance); if(overwrite||audioZeroText.isEmpty()) audioZeroText=fmt(d.zeroVolumeDistance); }

    /**
     * The order matters: text is captured before m_169413_ runs and the editor references are
     * cleared, and the layout lists are emptied before buildWidgets refills them.
     */
    private void refresh(){ captureFields(); syncEditorValues(false); m_169413_(); cards.clear(); notes.clear(); hintButtons.clear(); resetEditors(); buildWidgets(); }
    /**
     * Same as refresh but replaces editor text with the selected display's values; used after the
     * selection changes.
     */
    private void refreshSelected(){ captureFields(); syncEditorValues(true); m_169413_(); cards.clear(); notes.clear(); hintButtons.clear(); resetEditors(); buildWidgets(); }
    private void resetEditors(){ createName=createWidth=createHeight=searchBox=sizeWidth=sizeHeight=urlBox=renameBox=audioFull=audioZero=createGroupBox=moveStepInput=rotationStepInput=placementInput=scalePercentInput=null; }
    /**
     * Does not resync editor values; putIfAbsent keeps any scroll position the tab had before.
     */
    private void switchTab(Tab next){ captureFields(); rememberedTab=next; tab=next; rememberedScroll.putIfAbsent(next,0); m_169413_(); cards.clear(); notes.clear(); hintButtons.clear(); resetEditors(); buildWidgets(); }

    private void buildWidgets(){
        // Resetting contentHeight makes scroll() return the remembered offset unclamped until the
        // tab sets its own height.
        contentHeight=0; int px=panelX(), py=panelY(), pw=panelW(); Display d=selected();
        // The selector is at most 330 pixels or half the panel wide, right-aligned 16 pixels
        // inside the panel edge.
        int selectorW=Math.min(330,pw/2); int sx=px+pw-selectorW-16;
        button("‹",sx,py+18,28,30,Tone.GHOST,false,"Previous display",()->cycle(-1));
        // Clicking the middle selector targets the looked-at display; the arrow buttons on either
        // side step through the sorted list.
        button(d==null?"NO DISPLAY":"TARGET  "+shortText(d.name,26),sx+34,py+18,selectorW-68,30,Tone.NORMAL,false,"Look at a display and click to target it",this::targetLooked);
        button("›",sx+selectorW-28,py+18,28,30,Tone.GHOST,false,"Next display",()->cycle(1));
        // Sidebar entries sit 36 pixels apart; the last gap is 40 so REMOTE is set apart from the
        // tabs.
        int navX=px+12, navY=py+90, navW=sidebarW()-24;
        nav("OVERVIEW",Tab.OVERVIEW,navX,navY,navW,"Daily actions and current screen status"); navY+=36;
        nav("SCREENS",Tab.SCREENS,navX,navY,navW,"Create and select screens"); navY+=36;
        nav("PLACE",Tab.TRANSFORM,navX,navY,navW,"Move, rotate and mount screens"); navY+=36;
        nav("WEB / PIP",Tab.BROWSER,navX,navY,navW,"Web page, PiP and browser controls"); navY+=36;
        nav("QUALITY",Tab.DISPLAY,navX,navY,navW,"Local resolution, browser paint FPS and upscaling"); navY+=36;
        nav("AUDIO",Tab.AUDIO,navX,navY,navW,"Volume, distance audio and lightweight range preview"); navY+=36;
        nav("ACCESS",Tab.CINEMA,navX,navY,navW,"Private, Public and Room permissions"); navY+=40;
        button("REMOTE",navX,navY,navW,28,Tone.GHOST,false,"Open compact controls",()->f_96541_.m_91152_(new RemoteControlScreen()));
        // Anchored just above the footer, independent of how many nav entries precede it.
        button("CLOSE",navX,py+panelH()-footerH()-42,navW,26,Tone.GHOST,false,"Close console",this::m_7379_);

        // PLACE, QUALITY, AUDIO and WEB need a display; without one they show a placeholder card
        // and return before the scroll clamp below.
        if(d==null&&tab!=Tab.SCREENS&&tab!=Tab.CINEMA&&tab!=Tab.OVERVIEW){ contentHeight=116; card(0,116,"NO SCREEN SELECTED","Create a screen first or target one in the world."); contentButton("GO TO SCREENS",58,18,Math.max(120,contentW()-36),Tone.PRIMARY,false,"Open screen management",()->switchTab(Tab.SCREENS)); return; }
        switch(tab){ case OVERVIEW->buildOverview(d); case SCREENS->buildScreens(); case CINEMA->buildCinema(d); case TRANSFORM->buildTransform(d); case DISPLAY->buildDisplay(d); case AUDIO->buildAudio(d); case BROWSER->buildBrowser(d);}
        // Stores the clamped offset once the tab has set its height, so a list that shrank does
        // not leave the view scrolled past its end.
        rememberedScroll.put(tab, Math.min(scroll(), maxScroll()));
    }
    /**
     * The active tab is drawn PRIMARY and marked selected; the others are GHOST.
     */
    private void nav(String label,Tab target,int x,int y,int w,String hint){ button(label,x,y,w,32,target==tab?Tone.PRIMARY:Tone.GHOST,target==tab,hint,()->switchTab(target)); }

    /**
     * half = (w-54)/2 gives two columns with 18-pixel margins and an 18-pixel gap, e.g. w 428
     * gives 187 with the second column at 223; third = (w-62)/3 gives three columns 8 pixels
     * apart. Without a display only the welcome card is built, though the height stays 410.
     */
    private void buildOverview(Display d){ contentHeight=410; int w=contentW(); int half=(w-54)/2; int third=(w-62)/3; if(d==null){ card(0,124,"WELCOME","Start by creating your first screen."); contentButton("CREATE A SCREEN",54,18,w-36,Tone.PRIMARY,false,"Open the screen creation page",()->switchTab(Tab.SCREENS)); return; }
        card(0,110,"CURRENT SCREEN",shortText(d.name,35)+"  |  "+(d.powered?"ON":"OFF")+"  |  "+audienceLabel(d));
        contentButton("OPEN WEB CONTROLS",48,18,half,Tone.PRIMARY,false,"Browse or interact with your selected display",()->switchTab(Tab.BROWSER));
        contentButton("MOVE / PLACE",48,36+half,half,Tone.NORMAL,false,"Set placement and orientation",()->switchTab(Tab.TRANSFORM));
        card(122,118,"QUICK ACTIONS","Common actions without searching through advanced options.");
        // Sends the inverse of d.powered as seen at build time; the label only changes after the
        // server's update raises the revision and triggers a rebuild.
        contentButton(d.powered?"TURN SCREEN OFF":"TURN SCREEN ON",164,18,half,d.powered?Tone.NORMAL:Tone.GOOD,false,"Power toggle",()->{BrivaNia.sendControl("power",d.id,t->t.m_128379_("enabled",!d.powered)); status="Power toggled";});
        // PiP is local state, so the screen refreshes at once instead of waiting for a revision
        // change.
        contentButton(ClientDisplays.isPiP(d)?"CLOSE PIP":"OPEN PIP",164,36+half,half,Tone.NORMAL,false,"Use the same web session in PiP",()->{ClientDisplays.togglePiP(d); status=ClientDisplays.isPiP(d)?"PiP enabled":"PiP closed"; refresh();});
        contentButton("FACE & INTERACT  F8",194,18,w-36,Tone.PRIMARY,false,"Open browser mouse and keyboard input",()->f_96541_.m_91152_(new InteractionScreen()));
        card(252,132,"QUICK QUALITY","Choose a performance profile; other controls are in QUALITY.");
        contentButton("FAST",294,18,third,Tone.NORMAL,false,"720p, 30 browser paint FPS",()->quickProfile("performance","Fast"));
        contentButton("SMOOTH",294,26+third,third,Tone.PRIMARY,false,"1080p, 60 browser paint FPS",()->quickProfile("smooth","Smooth"));
        // Goes through resolution(), which asks for confirmation before applying 4K.
        contentButton("4K",294,34+third*2,third,Tone.NORMAL,false,"4K, 30 browser paint FPS; may reduce game performance",()->resolution(3840,2160));
        contentButton("AUDIO SETTINGS",326,18,half,Tone.GHOST,false,"Volume, distance and lightweight range preview",()->switchTab(Tab.AUDIO));
        contentButton("SCREEN ACCESS",326,36+half,half,Tone.GHOST,false,"Private, public or room permissions",()->switchTab(Tab.CINEMA)); }

    private void buildScreens(){
        // The library card grows 30 pixels per match and keeps one row when empty for CLEAR
        // FILTER; e.g. 3 matches give listH 174, actionsY 440 and contentHeight 602.
        int w=contentW(); int half=(w-54)/2; int q=(w-70)/4; List<Display> matches=filtered(); int listY=254; int listH=84+Math.max(1,matches.size())*30; int actionsY=listY+listH+12; contentHeight=actionsY+162;
        // The create button reads the three boxes directly, so it does nothing while any of them
        // is scrolled out of view.
        card(0,138,"CREATE SCREEN","Every new screen starts PRIVATE, with shape lock enabled, 12 blocks in front of you."); createName=contentEdit("Screen name",42,18,w-36,createNameText,32); createWidth=contentEdit("World width",72,18,half,createWidthText,10); createHeight=contentEdit("World height",72,36+half,half,createHeightText,10); contentButton("CREATE PRIVATE SCREEN",102,18,w-36,Tone.PRIMARY,false,"Create a new private screen",this::createDisplay);
        // q = (w-70)/4 gives four columns 8 pixels apart; presets only fill the width and height
        // text, nothing is sent.
        card(150,92,"QUICK PRESETS","Set creation width and height without typing."); contentButton("16:9",192,18,q,Tone.GHOST,false,"16 × 9 blocks",()->presetCreate(16,9)); contentButton("32:18",192,26+q,q,Tone.GHOST,false,"32 × 18 blocks",()->presetCreate(32,18)); contentButton("80:45",192,34+q*2,q,Tone.GHOST,false,"80 × 45 blocks",()->presetCreate(80,45)); contentButton("MAX 16:9",192,42+q*3,q,Tone.GOOD,false,"512 × 288 blocks",()->presetCreate(512,288));

        // FILTER copies the box text before refresh; refresh would capture it too, but the box
        // reference may be null.
        card(listY,listH,"SCREEN LIBRARY",matches.isEmpty()?"No displays match the current filter.":matches.size()+" display(s) — favorites are sorted first."); searchBox=contentEdit("Search screens",listY+42,18,w-136,searchText,32); contentButton("FILTER",listY+42,w-110,92,Tone.GHOST,false,"Apply search text",()->{if(searchBox!=null)searchText=searchBox.m_94155_(); refresh();});
        // Only shown when nothing matches; it clears both the stored text and the live box so
        // capture during refresh does not restore the old filter.
        int rowY=listY+72; if(matches.isEmpty()) contentButton("CLEAR FILTER",rowY,18,w-36,Tone.GHOST,false,"Show every display",()->{searchText=""; if(searchBox!=null)searchBox.m_94144_(""); refresh();});
        // Selecting a row uses refreshSelected so rename, URL, size and audio fields reload from
        // the newly selected display.
        for(Display x:matches){ String label=(x.favorite?"★  ":"")+shortText(x.name,34)+"   •   "+fmt(x.width*x.scale)+"×"+fmt(x.height*x.scale); contentButton(label,rowY,18,w-36,x.id.equals(selectedId)?Tone.PRIMARY:Tone.NORMAL,x.id.equals(selectedId),"Select "+x.name,()->{selectId(x.id); status="Selected "+x.name; refreshSelected();}); rowY+=30; }

        // selected() may pick the first display here even if the filter hides it; the card is
        // always drawn but its actions need a display.
        Display d=selected(); card(actionsY,150,"SELECTED SCREEN","Rename, favorite, duplicate or permanently delete this screen."); if(d!=null){ renameBox=contentEdit("Screen name",actionsY+42,18,w-150,renameText,32); contentButton("RENAME",actionsY+42,w-122,104,Tone.NORMAL,false,"Rename selected screen",this::renameSelected); contentButton(d.favorite?"★ REMOVE FAVORITE":"☆ ADD FAVORITE",actionsY+72,18,half,Tone.NORMAL,d.favorite,"Toggle favorite",()->{BrivaNia.sendControl("favorite",d.id,t->t.m_128379_("enabled",!d.favorite)); status=!d.favorite?"Favorite ON":"Favorite OFF";}); contentButton("DUPLICATE",actionsY+72,36+half,half,Tone.NORMAL,false,"Create a private copy next to this screen",this::duplicateSelected); contentButton("DELETE SCREEN",actionsY+102,18,w-36,Tone.DANGER,false,"Delete selected screen permanently",this::deleteSelected); }
    }

    private void buildCinema(Display d){
        // A private flag wins; otherwise a non-blank audience group means ROOM and anything else
        // PUBLIC. With no display all three modes are false and ownsScreen is false.
        int w=contentW(); int third=(w-62)/3; int half=(w-54)/2; List<ClientAudience.Group> groups=ClientAudience.groups(); ClientAudience.Group group=selectedRoomGroup(); boolean ownsScreen=d!=null&&ClientDisplays.canControl(d); boolean privateMode=d!=null&&d.privateDisplay; boolean roomMode=d!=null&&!d.privateDisplay&&d.audienceGroup!=null&&!d.audienceGroup.isBlank(); boolean publicMode=d!=null&&!d.privateDisplay&&!roomMode;
        // Group card grows 30 pixels per room and member card 30 per row, where rows are members
        // plus online non-members, at least one each. E.g. 2 rooms and a room with 3 members and 2
        // other online players give membersY 362, memberCardH 224 and contentHeight 598.
        int groupRows=Math.max(1,groups.size()); int groupCardH=136+groupRows*30; int membersY=154+groupCardH+12; int memberRows=1; if(group!=null){ memberRows=Math.max(1,group.members().size()); for(ClientAudience.OnlinePlayer p:ClientAudience.onlinePlayers()) if(!ClientAudience.isMember(group.name(),p.id())) memberRows++; } int memberCardH=74+memberRows*30; contentHeight=membersY+memberCardH+12;

        // The messages are chosen in priority order: no screen, then not the owner, then private,
        // room and public.
        String access=d==null?"Select a screen first. You can still create and manage room groups below.":!ownsScreen?"VIEW ONLY: you can watch this screen, but only its owner can change audience or playback.":privateMode?"PRIVATE: only you receive this screen, browser, audio and playback state.":roomMode?"ROOM: only members of '"+d.audienceGroup+"' receive this screen.":"PUBLIC: everyone can watch; only the owner can control playback.";
        card(0,142,"1. WHO CAN WATCH THIS SCREEN?",access);
        FlatButton privateButton=contentButton("PRIVATE — ONLY ME",48,18,third,privateMode?Tone.GOOD:Tone.GHOST,privateMode,"Safest mode. Other players receive nothing.",()->setAudiencePrivate(d));
        FlatButton roomButton=contentButton(roomMode?"ROOM — "+shortText(d.audienceGroup,16):"ROOM GROUP",48,26+third,third,roomMode?Tone.GOOD:Tone.GHOST,roomMode,"Only members of a room group can watch.",()->useSelectedRoom(d));
        FlatButton publicButton=contentButton("PUBLIC — EVERYONE",48,34+third*2,third,publicMode?Tone.NORMAL:Tone.GHOST,publicMode,"Everyone receives the screen; only you control it.",()->setAudiencePublic(d));
        // Clearing f_93623_ makes FlatButton ignore presses and draw greyed out; buttons that were
        // not built are skipped.
        if(!ownsScreen){ if(privateButton!=null)privateButton.f_93623_=false; if(roomButton!=null)roomButton.f_93623_=false; if(publicButton!=null)publicButton.f_93623_=false; }
        note(88,"Host playback controls the shared cinema state; viewers are read-only."); note(118,"Video quality is local per player and never changes another viewer's quality.");

        card(154,groupCardH,"2. ROOM GROUPS","Create a reusable audience once. Click a room below to select it — no commands.");
        // The create button reads createGroupBox when visible and falls back to the stored text
        // otherwise.
        createGroupBox=contentEdit("New room group name",196,18,w-150,createGroupText,32); contentButton("CREATE ROOM",196,w-122,104,Tone.PRIMARY,false,"Create a new reusable cinema audience",this::createRoomGroup);
        // Clicking a room only changes the local choice; the selected row is matched ignoring
        // case. The name is copied into a local so the lambda keeps this row's room.
        int gy=226; if(groups.isEmpty()){ note(gy+7,"No rooms yet — create one above."); gy+=30; } else for(ClientAudience.Group g:groups){ boolean selected=group!=null&&g.name().equalsIgnoreCase(group.name()); String name=g.name(); int count=g.members().size(); contentButton((selected?"✓  ":"")+"ROOM  "+shortText(name,32)+"   •   "+count+" MEMBER"+(count==1?"":"S"),gy,18,w-36,selected?Tone.GOOD:Tone.NORMAL,selected,"Select this cinema room group",()->{selectedAudienceGroup=name;status="Selected room: "+name;refresh();}); gy+=30; }
        // Shown as selected only when the screen is already in ROOM mode with exactly this room,
        // compared ignoring case.
        FlatButton use=contentButton(group==null?"USE ROOM — CREATE ONE FIRST":"USE SELECTED ROOM FOR SCREEN",gy,18,half,Tone.PRIMARY,roomMode&&group!=null&&d!=null&&group.name().equalsIgnoreCase(d.audienceGroup),"Assign selected screen to the selected room group",()->useSelectedRoom(d));
        FlatButton del=contentButton("DELETE SELECTED ROOM",gy,36+half,half,Tone.DANGER,false,"Delete selected group. Screens using it become PRIVATE.",this::deleteSelectedRoom);
        // Both buttons are disabled without a room; assigning also requires owning the screen,
        // while deleting stays enabled.
        if(group==null){ if(use!=null)use.f_93623_=false; if(del!=null)del.f_93623_=false; } else if(!ownsScreen&&use!=null) use.f_93623_=false;
        note(gy+37,"Select a room above, then add or remove players below. Membership updates immediately.");

        // Member rows start 42 pixels below the card top, under the title and subtitle.
        String selectedName=group==null?"NO ROOM SELECTED":group.name(); String memberSubtitle=group==null?"Create/select a room above.":group.members().size()+" member(s). Members show REMOVE; online non-members show ADD."; card(membersY,memberCardH,"3. MEMBERS — "+shortText(selectedName,28),memberSubtitle); int y=membersY+42;
        if(group==null) note(y+7,"Create or select a room to manage members.");
        else {
            // me is null when f_96541_.f_91074_ is null, and then no member row is treated as the
            // current player.
            UUID me=f_96541_.f_91074_==null?null:f_96541_.f_91074_.m_20148_();
            // The current player's own membership is shown as a note without a REMOVE button;
            // every other member gets one, with the online state appended.
            for(ClientAudience.Member member:group.members()){ boolean self=me!=null&&me.equals(member.id()); String suffix=member.online()?"  •  ONLINE":"  •  OFFLINE"; if(self) note(y+7,"HOST  •  "+shortText(member.name(),38)+"  •  YOU"); else { UUID id=member.id(); String name=member.name(); contentButton("REMOVE  "+shortText(name,34)+suffix,y,18,w-36,Tone.DANGER,false,"Remove this player. Their room-only screens disappear immediately.",()->removeRoomMember(group.name(),id,name)); } y+=30; }
            // Online players already in the room are skipped, so each player appears either as
            // REMOVE or as ADD, not both.
            for(ClientAudience.OnlinePlayer player:ClientAudience.onlinePlayers()){ if(ClientAudience.isMember(group.name(),player.id())) continue; UUID id=player.id(); String name=player.name(); contentButton("ADD  "+shortText(name,42)+"  •  ONLINE",y,18,w-36,Tone.GOOD,false,"Add this player to the selected cinema room",()->addRoomMember(group.name(),id,name)); y+=30; }
        }
    }

    /**
     * Fixed height of 1130 covers all six cards down to the curve controls.
     */
    private void buildTransform(Display d){ contentHeight=1130; int w=contentW(); int half=(w-54)/2;
        int third=(w-62)/3; card(0,126,"SAFETY","Lock the transform when placement is finished."); contentButton(d.transformLocked?"TRANSFORM LOCKED":"TRANSFORM UNLOCKED",42,18,w-36,d.transformLocked?Tone.WARN:Tone.GOOD,d.transformLocked,"Prevent all position, rotation and size changes",()->{BrivaNia.sendControl("transform_lock",d.id,t->t.m_128379_("enabled",!d.transformLocked)); status=!d.transformLocked?"Transform locked":"Transform unlocked";});
        // Accepts 0.10 to 1024 blocks; out-of-range or unreadable text only sets an error status
        // and sends nothing.
        placementInput=contentEdit("Distance ahead (blocks)",72,18,half,placementText,18); contentButton("PLACE AHEAD",72,36+half,half,Tone.NORMAL,false,"Place screen ahead by your exact typed distance",()->{Double distance=readPositive(placementInput,placementText,0.10D,1024.0D,"Placement distance"); if(distance==null)return; placementDistance=distance; placementText=fmt(distance); BrivaNia.sendControl("place_in_front",d.id,t->t.m_128347_("distance",distance)); status="Placed "+fmt(distance)+" blocks ahead";});
        // Uses a fixed 6 blocks rather than the typed distance, and checks ownership and lock on
        // the client first.
        contentButton("MOVE SCREEN HERE",100,18,half,Tone.PRIMARY,false,"Move this world screen 6 blocks in front of your current position",()->moveScreenHere()); contentButton("UNDO",100,36+half,half,Tone.GHOST,false,"Undo latest transform change",()->action("undo_transform"));
        // LEFT and RIGHT move on local x, UP and DOWN on local y; CLOSER and FARTHER go through
        // move_toward with a positive or negative amount.
        card(138,160,"POSITION","Type an exact block distance, then choose a direction."); moveStepInput=contentEdit("Move blocks (e.g. 0.25 or 12.5)",170,18,w-36,moveStepText,18); contentButton("UP",200,26+third,third,Tone.NORMAL,false,"Move up",()->moveTyped(0,1,0)); contentButton("LEFT",230,18,third,Tone.NORMAL,false,"Move left",()->moveTyped(-1,0,0)); contentButton("DOWN",230,26+third,third,Tone.NORMAL,false,"Move down",()->moveTyped(0,-1,0)); contentButton("RIGHT",230,34+third*2,third,Tone.NORMAL,false,"Move right",()->moveTyped(1,0,0)); contentButton("CLOSER",260,18,half,Tone.NORMAL,false,"Move toward you",()->moveTowardTyped(1)); contentButton("FARTHER",260,36+half,half,Tone.NORMAL,false,"Move away from you",()->moveTowardTyped(-1));
        // Yaw buttons rotate by the typed degrees around y only; FACE ME, UPRIGHT and RESET send
        // parameterless actions.
        card(310,146,"ORIENTATION","Type exact degrees for Yaw. Face Me and Upright remain available."); rotationStepInput=contentEdit("Rotation degrees (e.g. 2.5 or 45)",352,18,w-36,rotationStepText,18); contentButton("YAW -",382,18,third,Tone.NORMAL,false,"Rotate left",()->rotateTyped(-1)); contentButton("FACE ME",382,26+third,third,Tone.PRIMARY,false,"Face the player",()->action("face_me")); contentButton("YAW +",382,34+third*2,third,Tone.NORMAL,false,"Rotate right",()->rotateTyped(1)); contentButton("UPRIGHT",412,18,half,Tone.NORMAL,false,"Remove pitch and roll",()->action("upright")); contentButton("RESET TILT + SCALE",412,36+half,half,Tone.NORMAL,false,"Reset rotation tilt and scale",()->action("reset_transform"));
        // Scale buttons resize uniformly by the typed percentage; the ratio-lock toggle here sends
        // the same aspect_lock message as the one in WORLD SIZE.
        card(468,142,"SCALE","Choose your own scale percentage; preserves the current screen shape."); scalePercentInput=contentEdit("Scale change % (e.g. 5 or 25)",502,18,w-36,scalePercentText,18); contentButton("SCALE - %",534,18,half,Tone.NORMAL,false,"Shrink by your typed percentage",()->scaleByTypedPercent(false)); contentButton("SCALE + %",534,36+half,half,Tone.NORMAL,false,"Grow by your typed percentage",()->scaleByTypedPercent(true)); contentButton(d.aspectLocked?"MANUAL RATIO LOCK  ON":"MANUAL RATIO LOCK  OFF",564,18,w-36,d.aspectLocked?Tone.GOOD:Tone.WARN,d.aspectLocked,"When on, typed width/height changes preserve the current shape",()->{BrivaNia.sendControl("aspect_lock",d.id,t->t.m_128379_("enabled",!d.aspectLocked)); status=!d.aspectLocked?"Aspect ratio locked":"Aspect ratio unlocked";});
        // LOWER and RAISE reuse the typed movement distance but move along world Y instead of
        // local axes.
        card(622,146,"SCREEN MOUNTING","Wall, floor / floating face-up, or ceiling face-down. No block anchor required."); contentButton("WALL",664,18,third,Tone.NORMAL,false,"Vertical screen facing your position",()->mountSurface("wall")); contentButton("FLOOR / SKY",664,26+third,third,Tone.NORMAL,false,"Horizontal screen visible from above, free to float",()->mountSurface("floor")); contentButton("CEILING",664,34+third*2,third,Tone.NORMAL,false,"Horizontal screen visible from below",()->mountSurface("ceiling")); contentButton("LOWER",696,18,half,Tone.NORMAL,false,"Lower in world Y by the typed movement distance",()->moveWorldVertical(-1)); contentButton("RAISE",696,36+half,half,Tone.NORMAL,false,"Raise in world Y by the typed movement distance",()->moveWorldVertical(1));
        // Typed sizes are sent with preset false, preset buttons with preset true.
        int quarter=(w-70)/4; card(780,172,"WORLD SIZE","Exact world dimensions; this does not alter your browser resolution."); contentButton(d.aspectLocked?"RATIO LOCK ON":"RATIO LOCK OFF",820,18,w-36,d.aspectLocked?Tone.GOOD:Tone.WARN,d.aspectLocked,"Keep width-to-height ratio",()->{BrivaNia.sendControl("aspect_lock",d.id,t->t.m_128379_("enabled",!d.aspectLocked)); status="Ratio lock toggled";}); sizeWidth=contentEdit("World width",850,18,half,sizeWidthText,12); sizeHeight=contentEdit("World height",850,36+half,half,sizeHeightText,12); contentButton("APPLY WORLD SIZE",880,18,w-36,Tone.PRIMARY,false,"Update world dimensions",this::applyWorldSize); contentButton("16:9",910,18,quarter,Tone.GHOST,false,"16 × 9 blocks",()->resizePreset(16,9)); contentButton("32:18",910,26+quarter,quarter,Tone.GHOST,false,"32 × 18 blocks",()->resizePreset(32,18)); contentButton("80:45",910,34+quarter*2,quarter,Tone.GHOST,false,"80 × 45 blocks",()->resizePreset(80,45)); contentButton("MAX",910,42+quarter*3,quarter,Tone.GHOST,false,"512 × 288 blocks",()->resizePreset(512,288));
        // A curve preset is shown as selected when the display is within 1 degree of it; FLAT uses
        // d.curved() instead.
        card(966,132,"CURVED SCREEN","Change screen shape without opening an extra browser."); contentButton("FLAT",1008,18,quarter,Tone.GHOST,!d.curved(),"Flat display",()->setCurve(0)); contentButton("30°",1008,26+quarter,quarter,Tone.GHOST,Math.abs(d.curveDegrees-30)<1.0,"Gentle curve",()->setCurve(30)); contentButton("60°",1008,34+quarter*2,quarter,Tone.GHOST,Math.abs(d.curveDegrees-60)<1.0,"Medium curve",()->setCurve(60)); contentButton("90°",1008,42+quarter*3,quarter,Tone.GHOST,Math.abs(d.curveDegrees-90)<1.0,"Strong curve",()->setCurve(90)); contentButton("CURVE -5°",1038,18,half,Tone.NORMAL,false,"Decrease curvature",()->adjustCurve(-5)); contentButton("CURVE +5°",1038,36+half,half,Tone.NORMAL,false,"Increase curvature",()->adjustCurve(5));
    }

    /**
     * Quality settings are all local to this client; nothing here goes through sendControl.
     */
    private void buildDisplay(Display d){ contentHeight=314; int w=contentW(); int q=(w-70)/4; int third=(w-62)/3;
        // Here 4K / 30 applies the "cinema" profile directly, while the overview's 4K button goes
        // through the 4K confirmation.
        card(0,162,"LOCAL QUALITY","Browser resolution and paint FPS do not change Minecraft render FPS."); contentButton("FAST",42,18,third,Tone.NORMAL,false,"720p, 30 browser paint FPS",()->quickProfile("performance","720p30")); contentButton("SMOOTH",42,26+third,third,Tone.PRIMARY,false,"1080p, 60 browser paint FPS",()->quickProfile("smooth","1080p60")); contentButton("4K / 30",42,34+third*2,third,Tone.NORMAL,false,"4K, 30 browser paint FPS, heavy GPU workload",()->quickProfile("cinema","4K30"));
        // Highlighting is by browser width only; any width of 3840 or more marks 4K.
        contentButton("720p",72,18,q,Tone.GHOST,ClientDisplays.browserWidth(d)==1280,"1280×720",()->resolution(1280,720)); contentButton("1080p",72,26+q,q,Tone.GHOST,ClientDisplays.browserWidth(d)==1920,"1920×1080",()->resolution(1920,1080)); contentButton("1440p",72,34+q*2,q,Tone.GHOST,ClientDisplays.browserWidth(d)==2560,"2560×1440",()->resolution(2560,1440)); contentButton("4K",72,42+q*3,q,Tone.GHOST,ClientDisplays.browserWidth(d)>=3840,"3840×2160",()->resolution(3840,2160));
        contentButton("GPU UPSCALE: "+ClientDisplays.upscaleModeLabel(d),106,18,w-36,ClientDisplays.upscaleMode(d)==0?Tone.GHOST:Tone.GOOD,ClientDisplays.upscaleMode(d)>0,"Cycle OFF / BALANCED / SHARP",()->{ClientDisplays.cycleUpscaleMode(d); refresh();});
        // The button matching the current browser FPS is marked selected; the local FPS changes at
        // once, so the layout refreshes.
        card(174,118,"BROWSER PAINT LIMIT","30/60/120 is a CEF paint cap, not your game's frame rate."); int f=ClientDisplays.browserFps(d); contentButton("30 FPS",216,18,third,Tone.GHOST,f==30,"Lowest browser GPU load",()->{ClientDisplays.setLocalFps(d,30); refresh();}); contentButton("60 FPS",216,26+third,third,Tone.GHOST,f==60,"Balanced browser animation",()->{ClientDisplays.setLocalFps(d,60); refresh();}); contentButton("120 FPS",216,34+third*2,third,Tone.WARN,f==120,"May cause stalls, especially at high resolution",()->{ClientDisplays.setLocalFps(d,120); refresh();});
        note(251,"For smoother gameplay, prefer 1080p/60 or 1440p/60.");
    }

    private void buildAudio(Display d){ contentHeight=348; int w=contentW(); int half=(w-54)/2; int third=(w-62)/3;
        // MUTE ALL clears solo when turned on, and SOLO clears MUTE ALL; pressing SOLO on the solo
        // display turns solo off.
        card(0,128,"VOLUME","Audio settings for the selected screen. Local mute affects only you."); contentButton("VOL -",42,18,third,Tone.NORMAL,false,"Lower volume 10%",()->volume(-0.1)); contentButton(d.muted?"UNMUTE":"MUTE",42,26+third,third,d.muted?Tone.WARN:Tone.NORMAL,d.muted,"Mute screen",()->{BrivaNia.sendControl("mute",d.id,t->t.m_128379_("enabled",!d.muted)); status="Screen mute toggled";}); contentButton("VOL +",42,34+third*2,third,Tone.NORMAL,false,"Raise volume 10%",()->volume(0.1)); contentButton(ClientDisplays.muteAllAudio?"UNMUTE ALL (ME ONLY)":"MUTE ALL (ME ONLY)",76,18,half,ClientDisplays.muteAllAudio?Tone.WARN:Tone.GHOST,ClientDisplays.muteAllAudio,"Only affects your local audio",()->{ClientDisplays.muteAllAudio=!ClientDisplays.muteAllAudio; if(ClientDisplays.muteAllAudio)ClientDisplays.soloAudioId=null; refresh();}); contentButton(d.id.equals(ClientDisplays.soloAudioId)?"STOP SOLO":"SOLO THIS",76,36+half,half,d.id.equals(ClientDisplays.soloAudioId)?Tone.GOOD:Tone.GHOST,d.id.equals(ClientDisplays.soloAudioId),"Only selected screen is audible for you",()->{ClientDisplays.soloAudioId=d.id.equals(ClientDisplays.soloAudioId)?null:d.id; ClientDisplays.muteAllAudio=false; refresh();});
        // Both distance fields are read only by SAVE AUDIO DISTANCES, so a field scrolled out of
        // view blocks the save.
        card(142,174,"DISTANCE AUDIO","Range preview is optional; leave OFF for the lowest render overhead."); contentButton("DISTANCE AUDIO: "+(d.distanceAudio?"ON":"OFF"),184,18,w-36,d.distanceAudio?Tone.GOOD:Tone.GHOST,d.distanceAudio,"Fade sound as you walk away from this screen",()->{BrivaNia.sendControl("distance_audio",d.id,t->t.m_128379_("enabled",!d.distanceAudio)); status="Distance audio toggled";}); audioFull=contentEdit("Full volume (blocks)",214,18,half,audioFullText,10); audioZero=contentEdit("Silent beyond (blocks)",214,36+half,half,audioZeroText,10); contentButton("SAVE AUDIO DISTANCES",244,18,w-36,Tone.NORMAL,false,"Apply audio distances",this::applyAudioRange); contentButton(ClientDisplays.audioRangePreviewing(d)?"HIDE RANGE GUIDE":"SHOW RANGE GUIDE",274,18,w-36,ClientDisplays.audioRangePreviewing(d)?Tone.GOOD:Tone.GHOST,ClientDisplays.audioRangePreviewing(d),"Only the selected screen; lightweight world boundary guide",()->{ClientDisplays.toggleAudioRangePreview(d); status=ClientDisplays.audioRangePreviewing(d)?"Audio guide ON":"Audio guide OFF"; refresh();}); note(324,"Green = full volume  |  Orange = silence. Preview only.");
    }

    private void buildBrowser(Display d){ contentHeight=532; int w=contentW(); int half=(w-54)/2; int third=(w-62)/3;
        // RESTART sends an empty payload; the navigation buttons send parameterless browser
        // actions for the selected display.
        card(0,136,"WEB CONTROLS","Everything here controls the page. Cinema access is in the CINEMA tab."); contentButton(d.powered?"SCREEN BROWSER  ON":"SCREEN BROWSER  OFF",42,18,half,d.powered?Tone.GOOD:Tone.WARN,d.powered,"Start or stop this screen's browser",()->{BrivaNia.sendControl("power",d.id,t->t.m_128379_("enabled",!d.powered)); status="Browser -> "+(!d.powered?"ON":"OFF");}); contentButton("RESTART BROWSER",42,36+half,half,Tone.NORMAL,false,"Restart browser instance",()->{BrivaNia.sendControl("restart_browser",d.id,t->{}); status="Browser restart requested";}); contentButton("BACK",72,18,third,Tone.NORMAL,false,"Browser back",()->action("browser_back")); contentButton("FORWARD",72,26+third,third,Tone.NORMAL,false,"Browser forward",()->action("browser_forward")); contentButton("RELOAD",72,34+third*2,third,Tone.NORMAL,false,"Reload current page",()->action("browser_reload")); contentButton("HARD RELOAD — IGNORE CACHE",102,18,w-36,Tone.WARN,false,"Bypass browser cache like Ctrl+F5",()->action("browser_force_reload"));
        // The box limit comes from DisplayRules.MAX_URL_LENGTH, the same rule set goUrl validates
        // against.
        card(148,124,"WEB ADDRESS","Paste the cinema/site URL here. The host's page and playback state sync to allowed viewers."); urlBox=contentEdit("https://...",190,18,w-36,urlText,DisplayRules.MAX_URL_LENGTH); contentButton("PASTE",222,18,half,Tone.GHOST,false,"Paste clipboard",this::pasteUrl); contentButton("OPEN URL",222,36+half,half,Tone.PRIMARY,false,"Open URL on selected screen",this::goUrl);
        // OPEN PIP turns PiP on and then opens the layout screen; MOVE / RESIZE first opens PiP if
        // it is closed.
        card(284,112,"PICTURE-IN-PICTURE","Personal/local only. It does not change what the cinema audience sees."); contentButton(ClientDisplays.isPiP(d)?"CLOSE PIP":"OPEN PIP",326,18,half,ClientDisplays.isPiP(d)?Tone.GOOD:Tone.PRIMARY,ClientDisplays.isPiP(d),"Open a local PiP using the same browser",()->{if(ClientDisplays.isPiP(d)){ClientDisplays.closePiP(); status="PiP closed"; refresh();}else{ClientDisplays.togglePiP(d); f_96541_.m_91152_(new PiPLayoutScreen());}}); contentButton("MOVE / RESIZE PIP",326,36+half,half,Tone.NORMAL,false,"Move or resize your local PiP",()->{if(!ClientDisplays.isPiP(d))ClientDisplays.togglePiP(d); f_96541_.m_91152_(new PiPLayoutScreen());}); note(363,"PiP hides the world screen only for you; other players are unaffected.");
        // The paste button is disabled while nothing has been copied, and its label and hint say
        // so.
        card(408,112,"QUICK TOOLS","Direct interaction is owner-only. Auto-sleep saves client resources at distance."); contentButton("INTERACT  F8",450,18,half,Tone.PRIMARY,false,"Click, type and control the browser directly",()->f_96541_.m_91152_(new InteractionScreen())); contentButton("AUTO-SLEEP  "+sleepLabel(d.sleepDistance),450,36+half,half,Tone.NORMAL,false,"Cycle off / 64 / 128 / 256 blocks",this::cycleSleep); contentButton("COPY SETTINGS",480,18,half,Tone.GHOST,false,"Copy display/audio settings",()->{copySettings(d); status="Settings copied from "+d.name;}); FlatButton pasteSettingsButton=contentButton(copiedSettings==null?"PASTE — COPY FIRST":"PASTE SETTINGS",480,36+half,half,copiedSettings==null?Tone.GHOST:Tone.NORMAL,false,copiedSettings==null?"Copy settings before pasting":"Paste copied settings",this::pasteSettings); if(copiedSettings==null&&pasteSettingsButton!=null)pasteSettingsButton.f_93623_=false;
    }

    /**
     * Does nothing unless all three boxes are on screen. Sizes fall back to 16 and 9 when
     * unreadable, e.g. "12,5" reads as 12.5. The name becomes pendingName so the tick selects the
     * new display when it arrives.
     */
    private void createDisplay(){ if(createName==null||createWidth==null||createHeight==null)return; double w=num(createWidth.m_94155_(),16), h=num(createHeight.m_94155_(),9); String name=createName.m_94155_().trim(); if(name.isEmpty()){ status="Enter a screen name first"; return; } pendingName=name; BrivaNia.sendControl("create",null,t->{t.m_128359_("name",name); t.m_128347_("width",w); t.m_128347_("height",h);}); status="Creating "+name+"..."; }
    /**
     * Updates both the stored text and any visible box so the next capture does not revert the
     * preset.
     */
    private void presetCreate(double w,double h){ createWidthText=fmt(w); createHeightText=fmt(h); if(createWidth!=null)createWidth.m_94144_(createWidthText); if(createHeight!=null)createHeight.m_94144_(createHeightText); }
    /**
     * Compares lowercase names against every local display. "Lobby" yields "Lobby copy" if free,
     * else "Lobby copy 2", "Lobby copy 3" and so on, trimming the stem so the result stays within
     * 32 characters; after 2 to 99 are taken it falls back to "copy" plus the clock in
     * milliseconds modulo 100000.
     */
    private String uniqueLocalCopyName(String base){ Set<String> names=new HashSet<>(); for(Display x:ClientDisplays.displays.values()) names.add(x.name.toLowerCase(Locale.ROOT)); String root=(base+" copy").trim(); if(root.length()>32) root=root.substring(0,32).trim(); if(!names.contains(root.toLowerCase(Locale.ROOT))) return root; for(int i=2;i<100;i++){ String suffix=" "+i; String stem=root; if(stem.length()+suffix.length()>32) stem=stem.substring(0,32-suffix.length()).trim(); String n=stem+suffix; if(!names.contains(n.toLowerCase(Locale.ROOT))) return n; } return "copy"+System.currentTimeMillis()%100_000L; }
    /**
     * The generated name becomes pendingName so the copy is selected once it appears.
     */
    private void duplicateSelected(){ Display d=selected(); if(d==null)return; String copyName=uniqueLocalCopyName(d.name); pendingName=copyName; BrivaNia.sendControl("duplicate",d.id,t->t.m_128359_("name",copyName)); status="Duplicating as "+copyName+"..."; }
    private void targetLooked(){ Display d=ClientDisplays.lookedAt(); if(d==null){ status="Look at the FRONT of a screen"; return; } selectId(d.id); status="Targeted "+d.name; refreshSelected(); }
    /**
     * Wraps in both directions: with 4 displays at index 0, delta -1 gives (0-1+4)%4 = 3. If the
     * current id is not in the list, index 0 is the starting point, so "previous" jumps to the
     * last display.
     */
    private void cycle(int delta){ List<Display> all=ordered(); if(all.isEmpty()){ selectId(null); status="No screens yet"; refresh(); return; } int idx=0; for(int i=0;i<all.size();i++) if(all.get(i).id.equals(selectedId)){ idx=i; break; } idx=(idx+delta+all.size())%all.size(); selectId(all.get(idx).id); status="Selected "+all.get(idx).name; refreshSelected(); }

    /**
     * Reads the live box when present, else the stored text; an unreadable value becomes NaN and
     * fails the range check. On failure it sets the status from the label and bounds and returns
     * null.
     */
    private Double readPositive(EditBox input,String fallback,double min,double max,String label){ String raw=input==null?fallback:input.m_94155_(); double value=num(raw,Double.NaN); if(!Double.isFinite(value)||value<min||value>max){ status=label+" must be between "+fmt(min)+" and "+fmt(max); return null; } return value; }
    /**
     * The typed amount scales the unit direction, e.g. 2.5 with LEFT sends x = -2.5.
     */
    private void moveTyped(double x,double y,double z){ Double amount=readPositive(moveStepInput,moveStepText,0.01D,1024.0D,"Move blocks"); if(amount==null)return; step=amount; moveStepText=fmt(amount); moveLocal(x*amount,y*amount,z*amount); }
    private void moveTowardTyped(int direction){ Double amount=readPositive(moveStepInput,moveStepText,0.01D,1024.0D,"Move blocks"); if(amount==null)return; step=amount; moveStepText=fmt(amount); moveToward(direction*amount); }
    /**
     * Accepts up to 360 degrees; the sign of direction picks YAW - or YAW +.
     */
    private void rotateTyped(int direction){ Double degrees=readPositive(rotationStepInput,rotationStepText,0.01D,360.0D,"Rotation degrees"); if(degrees==null)return; rotationStep=degrees; rotationStepText=fmt(degrees); rotate(0,direction*degrees,0); }
    /**
     * Shrinking is capped at 99.99 percent so the factor stays above zero; 10 percent gives 1.1
     * when growing and 0.9 when shrinking.
     */
    private void scaleByTypedPercent(boolean increase){ Double percent=readPositive(scalePercentInput,scalePercentText,0.01D,increase?1000.0D:99.99D,"Scale percentage"); if(percent==null)return; scalePercent=percent; scalePercentText=fmt(percent); scaleUniform(increase?1.0+percent/100.0:1.0-percent/100.0); }
    /**
     * The message is sent even when the client sees the transform as locked; only the status text
     * differs.
     */
    private void mountSurface(String mode){ Display d=selected(); if(d==null) return; BrivaNia.sendControl("orient_surface",d.id,t->t.m_128359_("mode",mode)); status=d.transformLocked?"Screen is locked":"Mount -> "+mode.toUpperCase(Locale.ROOT); }
    private void moveWorldVertical(double sign){ Display d=selected(); if(d==null)return; Double n=readPositive(moveStepInput,moveStepText,0.01D,1024.0D,"Vertical movement blocks"); if(n==null)return; moveStepText=fmt(n); BrivaNia.sendControl("move_world_y",d.id,t->t.m_128347_("amount",sign*n)); status=d.transformLocked?"Screen is locked":sign>0?"Screen raised":"Screen lowered"; }
    /**
     * Unlike the other transform actions, this checks ownership and the lock before sending.
     */
    private void moveScreenHere(){ Display d=selected(); if(d==null)return; if(!ClientDisplays.canControl(d)){ status="Only the owner can move this screen"; return; } if(d.transformLocked){ status="Unlock the transform first"; return; } BrivaNia.sendControl("place_in_front",d.id,t->t.m_128347_("distance",6.0)); status="Moved screen to 6 blocks ahead"; }
    private void moveLocal(double x,double y,double z){ Display d=selected();if(d==null)return; BrivaNia.sendControl("move_local",d.id,t->{t.m_128347_("x",x);t.m_128347_("y",y);t.m_128347_("z",z);}); status=d.transformLocked?"Screen is locked":"Moved"; }
    private void moveToward(double amount){ Display d=selected(); if(d==null)return; BrivaNia.sendControl("move_toward",d.id,t->t.m_128347_("amount",amount)); status=d.transformLocked?"Screen is locked":amount>=0?"Moved closer":"Moved farther"; }
    private void rotate(double rx,double ry,double rz){ Display d=selected();if(d==null)return; BrivaNia.sendControl("rotate_delta",d.id,t->{t.m_128347_("rx",rx);t.m_128347_("ry",ry);t.m_128347_("rz",rz);}); status=d.transformLocked?"Screen is locked":"Rotation updated"; }
    private void action(String name){ Display d=selected();if(d!=null){ BrivaNia.sendControl(name,d.id,t->{}); status="Applied "+name.replace('_',' '); } }
    /**
     * Scales the effective size and clamps each side to 0.1..512. If one side reaches the cap, the
     * other is recomputed from the old ratio so the shape holds: 500 × 281.25 at 1.1 becomes 512 ×
     * 288. 16 × 9 at 1.1 becomes 17.6 × 9.9.
     */
    private void scaleUniform(double factor){ Display d=selected(); if(d==null)return; double effectiveW=d.width*d.scale,effectiveH=d.height*d.scale,ratio=effectiveW/Math.max(0.0001,effectiveH); double w=Math.max(0.1,Math.min(512,effectiveW*factor)), h=Math.max(0.1,Math.min(512,effectiveH*factor)); if(w>=511.999) h=Math.min(512,w/ratio); if(h>=511.999) w=Math.min(512,h*ratio); double fw=w,fh=h; BrivaNia.sendControl("resize",d.id,t->{t.m_128347_("width",fw);t.m_128347_("height",fh);t.m_128379_("preset",true);}); sizeWidthText=fmt(fw); sizeHeightText=fmt(fh); status=d.transformLocked?"Screen is locked":"Uniform scale -> "+fmt(fw)+" × "+fmt(fh); }
    /**
     * Unreadable text falls back to the current effective size; the sizes are sent with preset
     * false.
     */
    private void applyWorldSize(){ Display d=selected();if(d==null||sizeWidth==null||sizeHeight==null)return; double w=num(sizeWidth.m_94155_(),d.width*d.scale),h=num(sizeHeight.m_94155_(),d.height*d.scale); BrivaNia.sendControl("resize",d.id,t->{t.m_128347_("width",w);t.m_128347_("height",h);t.m_128379_("preset",false);}); sizeWidthText=fmt(w); sizeHeightText=fmt(h); status=d.transformLocked?"Screen is locked":"World size update sent"; }
    private void resizePreset(double w,double h){ Display d=selected();if(d==null)return; BrivaNia.sendControl("resize",d.id,t->{t.m_128347_("width",w);t.m_128347_("height",h);t.m_128379_("preset",true);}); sizeWidthText=fmt(w); sizeHeightText=fmt(h); status=d.transformLocked?"Screen is locked":"Size -> "+fmt(w)+" × "+fmt(h); }
    /**
     * Widths of 3840 or more go through a ConfirmScreen whose callback always returns to this
     * screen and applies the change only on confirmation.
     */
    private void resolution(int w,int h){ Display d=selected();if(d==null)return; if(w>=3840){ f_96541_.m_91152_(new ConfirmScreen(ok->{f_96541_.m_91152_(this);if(ok)sendResolution(d,w,h);},Component.m_237113_("Use 4K browser resolution?"),Component.m_237113_("4K can reduce FPS on large displays."))); return;} sendResolution(d,w,h); }
    /**
     * The FPS is reset together with the resolution: 30 for 4K widths, 60 otherwise.
     */
    private void sendResolution(Display d,int w,int h){ ClientDisplays.setLocalResolution(d,w,h); ClientDisplays.setLocalFps(d,w>=3840?30:60); status="Local resolution -> "+w+"×"+h+" (safe paint limit)"; refresh(); }
    /**
     * Clamps to 0..90, so adjustCurve from 88 by +5 sends 90; a value under 0.01 is reported as
     * flat.
     */
    private void setCurve(double degrees){ Display d=selected(); if(d==null)return; double value=Math.max(0,Math.min(90,degrees)); BrivaNia.sendControl("curve",d.id,t->t.m_128347_("degrees",value)); status=d.transformLocked?"Screen is locked":Math.abs(value)<0.01?"Screen -> Flat":"Curve -> "+fmt(value)+"°"; }
    /**
     * Adds the delta to the current curvature and lets setCurve clamp it.
     */
    private void adjustCurve(double delta){ Display d=selected(); if(d!=null) setCurve(d.curveDegrees+delta); }
    /**
     * Local profile change only; the refresh redraws the quality buttons.
     */
    private void quickProfile(String profile,String label){ Display d=selected(); if(d==null)return; ClientDisplays.setLocalProfile(d,profile); status="Local profile -> "+label; refresh(); }
    /**
     * Clamps to 0..1, e.g. 0.95 + 0.1 sends 1.0 and reports "100%".
     */
    private void volume(double delta){ Display d=selected();if(d!=null){ double v=Math.max(0,Math.min(1,d.volume+delta)); BrivaNia.sendControl("volume",d.id,t->t.m_128347_("volume",v)); status="Volume -> "+Math.round(v*100)+"%"; } }
    /**
     * Unreadable fields fall back to the display's current distances; no ordering between the two
     * values is checked here.
     */
    private void applyAudioRange(){ Display d=selected();if(d==null||audioFull==null||audioZero==null)return; double full=num(audioFull.m_94155_(),d.fullVolumeDistance),zero=num(audioZero.m_94155_(),d.zeroVolumeDistance); BrivaNia.sendControl("audio_range",d.id,t->{t.m_128347_("full",full);t.m_128347_("zero",zero);}); status="Audio range updated"; }
    /**
     * Steps 0 → 64 → 128 → 256 → 0; values in between move to the next step, e.g. 100 becomes 128.
     */
    private void cycleSleep(){ Display d=selected();if(d==null)return; double next=d.sleepDistance<=0?64:d.sleepDistance<=64?128:d.sleepDistance<=128?256:0; BrivaNia.sendControl("sleep_distance",d.id,t->t.m_128347_("distance",next)); status=next<=0?"Auto-sleep OFF":"Auto-sleep -> "+fmt(next)+" blocks"; }
    /**
     * Zero or negative distances show as OFF.
     */
    private static String sleepLabel(double d){ return d<=0?"OFF":fmt(d)+"m"; }
    /**
     * The trimmed name becomes pendingName so the renamed display stays selected after the update
     * arrives.
     */
    private void renameSelected(){ Display d=selected();if(d==null||renameBox==null)return; String name=renameBox.m_94155_().trim(); if(name.isEmpty()){ status="Name cannot be empty"; return; } pendingName=name; BrivaNia.sendControl("rename",d.id,t->t.m_128359_("name",name)); renameText=name; status="Renaming..."; }

    /**
     * Resolves the room in order: the locally chosen name, then the selected screen's room, then
     * the first room, matching names ignoring case and storing whichever was found. With no rooms
     * it clears the choice and returns null.
     */
    private ClientAudience.Group selectedRoomGroup(){ List<ClientAudience.Group> groups=ClientAudience.groups(); if(groups.isEmpty()){ selectedAudienceGroup=""; return null; } if(selectedAudienceGroup!=null&&!selectedAudienceGroup.isBlank()) for(ClientAudience.Group g:groups) if(g.name().equalsIgnoreCase(selectedAudienceGroup)) return g; Display d=selected(); if(d!=null&&d.audienceGroup!=null&&!d.audienceGroup.isBlank()) for(ClientAudience.Group g:groups) if(g.name().equalsIgnoreCase(d.audienceGroup)){ selectedAudienceGroup=g.name(); return g; } selectedAudienceGroup=groups.get(0).name(); return groups.get(0); }
    /**
     * Rejects empty names, names longer than 32, characters other than letters, digits, space,
     * underscore or hyphen, and names an existing room already uses; on success the new name is
     * preselected so it is chosen once the server creates it.
     */
    private void createRoomGroup(){ String name=createGroupBox!=null?createGroupBox.m_94155_().trim():createGroupText.trim(); if(name.isEmpty()){ status="Enter a room group name first"; return; } if(name.length()>32||!name.codePoints().allMatch(cp->Character.isLetterOrDigit(cp)||cp=='_'||cp=='-'||cp==' ')){ status="Room name: letters, numbers, spaces, _ or - only"; return; } if(ClientAudience.group(name)!=null){ status="A room group named '"+name+"' already exists"; return; } selectedAudienceGroup=name; BrivaNia.sendAudienceAction("group_create",t->t.m_128359_("name",name)); createGroupText=""; if(createGroupBox!=null)createGroupBox.m_94144_(""); status="Creating room group: "+name; }
    /**
     * The room name is captured before the confirmation; the dialog's callback returns to this
     * screen and only sends the delete on confirmation.
     */
    private void deleteSelectedRoom(){ ClientAudience.Group g=selectedRoomGroup(); if(g==null)return; String name=g.name(); f_96541_.m_91152_(new ConfirmScreen(ok->{f_96541_.m_91152_(this);if(ok){ BrivaNia.sendAudienceAction("group_delete",t->t.m_128359_("group",name)); selectedAudienceGroup=""; status="Deleted room group: "+name;}},Component.m_237113_("Delete room group?"),Component.m_237113_("Screens using '"+name+"' will become PRIVATE."))); }
    private void addRoomMember(String group,UUID id,String name){ BrivaNia.sendAudienceAction("group_add",t->{t.m_128359_("group",group);t.m_128362_("player",id);}); status="Adding "+name+" to "+group; }
    private void removeRoomMember(String group,UUID id,String name){ BrivaNia.sendAudienceAction("group_remove",t->{t.m_128359_("group",group);t.m_128362_("player",id);}); status="Removing "+name+" from "+group; }
    /**
     * Sends an empty payload; the server decides whether the change is allowed.
     */
    private void setAudiencePrivate(Display d){ if(d==null)return; BrivaNia.sendControl("audience_private",d.id,t->{}); status="Audience -> PRIVATE (only you)"; }
    private void setAudiencePublic(Display d){ if(d==null)return; BrivaNia.sendControl("audience_public",d.id,t->{}); status="Audience -> PUBLIC (everyone can watch)"; }
    /**
     * Uses the room resolved by selectedRoomGroup, so with no explicit choice it may assign the
     * first room.
     */
    private void useSelectedRoom(Display d){ if(d==null){ status="Select a screen first"; return; } ClientAudience.Group g=selectedRoomGroup(); if(g==null){ status="Create a room group first"; return; } String name=g.name(); BrivaNia.sendControl("audience_group",d.id,t->t.m_128359_("group",name)); status="Audience -> ROOM "+name; }
    /**
     * Uses the same precedence as the ACCESS tab: the private flag first, then a non-blank room,
     * otherwise public.
     */
    private static String audienceLabel(Display d){ if(d==null)return "NO SCREEN"; if(d.privateDisplay)return "PRIVATE"; if(d.audienceGroup!=null&&!d.audienceGroup.isBlank())return "ROOM: "+d.audienceGroup; return "PUBLIC"; }

    /**
     * The value from f_96541_.f_91068_.m_90876_() is trimmed into the box; null or blank values
     * leave the box and status as they were.
     */
    private void pasteUrl(){ if(urlBox==null)return; String clip=f_96541_.f_91068_.m_90876_(); if(clip!=null&&!clip.isBlank()){ urlBox.m_94144_(clip.trim()); urlText=urlBox.m_94155_(); status="URL pasted"; } }
    private void goUrl(){ Display d=selected();if(d==null||urlBox==null)return; if(!ClientDisplays.canControl(d)){ status="VIEW ONLY — only the screen owner can change the URL"; return; } String u=urlBox.m_94155_().trim(); if(u.isEmpty())return; if(!u.contains("://") && !u.equals("brivania:test")) u="https://"+u; if(!DisplayRules.validUrl(u)){ status="Invalid URL (http/https only)"; return; } String url=u; BrivaNia.sendControl("url",d.id,t->t.m_128359_("url",url)); d.url=url; d.resumeTime=0.0D; d.resumeMediaSrc=""; d.resumePlaying=false; urlText=url; status="Loading URL"; }
    /**
     * Browser width, height and FPS come from the local quality values rather than the display
     * record.
     */
    private static void copySettings(Display d){ CompoundTag t=new CompoundTag(); t.m_128405_("browserWidth",ClientDisplays.browserWidth(d)); t.m_128405_("browserHeight",ClientDisplays.browserHeight(d)); t.m_128347_("curveDegrees",d.curveDegrees); t.m_128347_("volume",d.volume); t.m_128379_("muted",d.muted); t.m_128379_("distanceAudio",d.distanceAudio); t.m_128347_("fullVolumeDistance",d.fullVolumeDistance); t.m_128347_("zeroVolumeDistance",d.zeroVolumeDistance); t.m_128379_("aspectLocked",d.aspectLocked); t.m_128379_("hidden",d.hidden); t.m_128405_("fpsLimit",ClientDisplays.browserFps(d)); t.m_128347_("sleepDistance",d.sleepDistance); copiedSettings=t; }
    /**
     * The local quality keys are applied on this client and then removed from clip before sending,
     * so the server receives only the remaining shared settings.
     */
    private void pasteSettings(){ Display d=selected();if(d==null)return; if(copiedSettings==null){ status="Copy settings first"; return; } CompoundTag clip=copiedSettings.m_6426_(); if(clip.m_128441_("browserWidth")&&clip.m_128441_("browserHeight")) ClientDisplays.setLocalResolution(d,clip.m_128451_("browserWidth"),clip.m_128451_("browserHeight")); if(clip.m_128441_("fpsLimit")) ClientDisplays.setLocalFps(d,clip.m_128451_("fpsLimit")); clip.m_128473_("browserWidth"); clip.m_128473_("browserHeight"); clip.m_128473_("fpsLimit"); BrivaNia.sendControl("paste_settings",d.id,t->t.m_128391_(clip)); status="Settings pasted; quality stayed local"; }
    /**
     * Id and name are captured before the dialog; confirming sends the delete and clears the
     * selection, and either answer returns to this screen.
     */
    private void deleteSelected(){ Display d=selected();if(d==null)return; UUID id=d.id; String name=d.name; f_96541_.m_91152_(new ConfirmScreen(ok->{if(ok){BrivaNia.sendControl("delete",id,t->{});status="Deleted "+name;selectId(null);}f_96541_.m_91152_(this);},Component.m_237113_("Delete screen?"),Component.m_237113_("Delete '"+name+"' permanently?"))); }

    private int scrollbarX(){ return contentX()+contentW()-11; }
    private int scrollbarTop(){ return contentTop()+4; }
    private int scrollbarBottom(){ return contentBottom()-4; }
    /**
     * Thumb height is proportional to the visible share of the content, at least 28 pixels; e.g. a
     * 200-pixel track with 208 visible out of 1130 gives 36.
     */
    private int scrollbarThumbHeight(){ int track=Math.max(1,scrollbarBottom()-scrollbarTop()); return Math.max(28,(int)(track*((double)viewportH()/Math.max(viewportH(),contentHeight)))); }
    /**
     * Maps the scroll fraction onto the free track; halfway through 922 pixels of scroll with a
     * 200 track and a 36 thumb puts the thumb 82 pixels below the top.
     */
    private int scrollbarThumbY(){ if(maxScroll()<=0)return scrollbarTop(); int track=Math.max(1,scrollbarBottom()-scrollbarTop()); int thumb=scrollbarThumbHeight(); return scrollbarTop()+(int)Math.round((track-thumb)*((double)scroll()/maxScroll())); }
    /**
     * The hit area reaches 3 pixels left of the bar and only exists while there is something to
     * scroll.
     */
    private boolean overScrollbar(double x,double y){ return maxScroll()>0&&x>=scrollbarX()-3&&x<=scrollbarX()+11&&y>=scrollbarTop()&&y<=scrollbarBottom(); }
    /**
     * Converts the cursor position, minus the grab offset, into a 0..1 fraction of the free travel
     * and stores the matching scroll, then rebuilds so content widgets move.
     */
    private void dragScrollbarTo(double mouseY){ if(maxScroll()<=0)return; int track=Math.max(1,scrollbarBottom()-scrollbarTop()); int thumb=scrollbarThumbHeight(); int travel=Math.max(1,track-thumb); double p=(mouseY-scrollbarTop()-scrollbarDragOffset)/travel; p=Math.max(0,Math.min(1,p)); rememberedScroll.put(tab,(int)Math.round(p*maxScroll())); refresh(); }
    /**
     * Only scrolls while the cursor is inside the content area and there is overflow; each wheel
     * unit moves 36 pixels, clamped to the valid range, and the layout is rebuilt.
     */
    @Override public boolean m_6050_(double mouseX,double mouseY,double delta){ if(mouseX>=contentX()&&mouseX<=contentX()+contentW()&&mouseY>=contentTop()&&mouseY<=contentBottom()&&maxScroll()>0){ int next=(int)Math.round(scroll()-delta*36); next=Math.max(0,Math.min(maxScroll(),next)); rememberedScroll.put(tab,next); refresh(); return true; } return super.m_6050_(mouseX,mouseY,delta); }
    /**
     * Grabbing the thumb keeps the cursor's offset within it; clicking the track elsewhere centres
     * the thumb on the cursor and jumps there.
     */
    @Override public boolean m_6375_(double mouseX,double mouseY,int button){ if(button==0&&overScrollbar(mouseX,mouseY)){ int thumbY=scrollbarThumbY(), thumbH=scrollbarThumbHeight(); scrollbarDragging=true; scrollbarDragOffset=mouseY>=thumbY&&mouseY<=thumbY+thumbH?(int)Math.round(mouseY-thumbY):thumbH/2; dragScrollbarTo(mouseY); return true; } return super.m_6375_(mouseX,mouseY,button); }
    @Override public boolean m_7979_(double mouseX,double mouseY,int button,double dragX,double dragY){ if(button==0&&scrollbarDragging){ dragScrollbarTo(mouseY); return true; } return super.m_7979_(mouseX,mouseY,button,dragX,dragY); }
    /**
     * Ends a drag only if one was started on the scrollbar; other releases pass through.
     */
    @Override public boolean m_6348_(double mouseX,double mouseY,int button){ if(button==0&&scrollbarDragging){ scrollbarDragging=false; return true; } return super.m_6348_(mouseX,mouseY,button); }
    // A pending name selects the display once a create, duplicate or rename has arrived from the
    // server; the widgets are then rebuilt with the selected display's values.
    @Override public void m_86600_(){ boolean changed=false; if(seenRevision!=ClientDisplays.revision||seenAudienceRevision!=ClientAudience.revision){ seenRevision=ClientDisplays.revision; seenAudienceRevision=ClientAudience.revision; if(selectedId!=null&&!ClientDisplays.displays.containsKey(selectedId))selectedId=null; changed=true; } if(pendingName!=null)for(Display d:ClientDisplays.displays.values())if(d.name.equalsIgnoreCase(pendingName)){ selectId(d.id); pendingName=null; status="Selected "+d.name; changed=true; break; } if(changed) refreshSelected(); if(selectedId!=null&&!ClientDisplays.displays.containsKey(selectedId)) selectId(null); }

    /**
     * Draws the frame, cards and notes first, then the footer and badges, then the widgets via
     * super, and the scrollbar last so it sits above the content.
     */
    @Override public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float partial){
        int px=panelX(), py=panelY(), pw=panelW(), ph=panelH();
        g.m_280509_(px,py,px+pw,py+ph,0xBC10151D); g.m_280509_(px,py,px+pw,py+2,0xEE43D7C7); g.m_280509_(px,py+headerH(),px+pw,py+headerH()+1,0xB82C3542); g.m_280509_(px+sidebarW(),py+headerH(),px+sidebarW()+1,py+ph-footerH(),0xB82C3542); g.m_280509_(px,py+ph-footerH(),px+pw,py+ph-footerH()+1,0xB82C3542);
        g.m_280056_(f_96547_,"BRIVANIA",px+18,py+18,0xFF65E7D8,false); g.m_280056_(f_96547_,"CONTROL CONSOLE",px+18,py+34,0xFFE0E7EF,false);
        // The summary line is trimmed by pixel width so it never runs past the panel.
        Display d=selected(); if(d!=null){ String meta=fmt(d.width*d.scale)+" × "+fmt(d.height*d.scale)+" blocks   •   "+ClientDisplays.browserWidth(d)+"×"+ClientDisplays.browserHeight(d)+"   •   "+ClientDisplays.browserFps(d)+" fps LOCAL   •   "+audienceLabel(d)+(d.curved()?"   •   curve "+Math.round(d.curveDegrees)+"°":""); g.m_280056_(f_96547_,fitText(meta,Math.max(120,pw-36)),px+18,py+52,0xFF9CA9B8,false); }
        // The page title uses the same labels as the sidebar rather than the enum names.
        String page=switch(tab){case OVERVIEW->"OVERVIEW";case SCREENS->"SCREENS";case CINEMA->"ACCESS";case TRANSFORM->"PLACE";case DISPLAY->"QUALITY";case AUDIO->"AUDIO";case BROWSER->"WEB & PIP";}; g.m_280056_(f_96547_,page,contentX(),py+84,0xFFE8EEF6,false);

        // Cards and notes are drawn between m_280588_ and m_280618_ with the content rectangle, so
        // partly visible ones are cut at the viewport edges.
        g.m_280588_(contentX(),contentTop(),contentX()+contentW(),contentBottom());
        // Cards are skipped only when entirely outside the viewport; notes get 10 pixels of slack
        // above the top, and long text is shortened by character count.
        for(Card c:cards){ int y=contentTop()+c.y-scroll(); if(y+c.h<contentTop()||y>contentBottom()) continue; int x=contentX(); g.m_280509_(x,y,x+contentW(),y+c.h,0xA818212C); g.m_280509_(x,y,x+3,y+c.h,0xD02D4A58); g.m_280056_(f_96547_,c.title,x+14,y+12,0xFFF0F5FA,false); if(c.subtitle!=null&&!c.subtitle.isBlank()) g.m_280056_(f_96547_,shortText(c.subtitle,82),x+14,y+26,0xFFB0BBC8,false);}        for(Note n:notes){ int y=contentTop()+n.y-scroll(); if(y<contentTop()-10||y>contentBottom()) continue; g.m_280056_(f_96547_,"• "+shortText(n.text,84),contentX()+18,y,0xFFAAB6C4,false);}        g.m_280618_();

        // A hovered, visible button's hint replaces the status text; the first match in build
        // order wins.
        String footer=status; for(FlatButton b:hintButtons) if(b.f_93624_&&b.m_5953_(mouseX,mouseY)&&b.hint!=null&&!b.hint.isBlank()){ footer=b.hint; break; }
        g.m_280056_(f_96547_,shortText(footer,100),px+16,py+ph-footerH()+12,0xFFD0D8E1,false);
        // Badges are laid out right to left, each call returning the next right edge; empty labels
        // take no space, and the power badge is always shown.
        if(d!=null){ int bx=px+pw-16; bx=badge(g,bx,py+ph-footerH()+8,d.transformLocked?"LOCK":"","WARN"); bx=badge(g,bx,py+ph-footerH()+8,d.aspectLocked?"RATIO":"","GOOD"); bx=badge(g,bx,py+ph-footerH()+8,d.privateDisplay?"PRIVATE":(d.audienceGroup!=null&&!d.audienceGroup.isBlank()?"ROOM":""),"GOOD"); bx=badge(g,bx,py+ph-footerH()+8,d.curved()?"CURVE":"","GOOD"); bx=badge(g,bx,py+ph-footerH()+8,d.favorite?"FAV":"","GOOD"); badge(g,bx,py+ph-footerH()+8,d.powered?"ON":"OFF",d.powered?"GOOD":"WARN"); }
        super.m_88315_(g,mouseX,mouseY,partial);
        if(maxScroll()>0){ int x=scrollbarX(), top=scrollbarTop(), bottom=scrollbarBottom(), thumbH=scrollbarThumbHeight(), thumbY=scrollbarThumbY(); boolean hot=scrollbarDragging||(mouseX>=x-3&&mouseX<=x+11&&mouseY>=top&&mouseY<=bottom); g.m_280509_(x,top,x+8,bottom,hot?0xB02B3744:0x9026313D); g.m_280509_(x+1,thumbY,x+7,thumbY+thumbH,hot?0xFF65E7D8:0xE843D7C7); }
    }

    /**
     * Any kind other than "GOOD" gets the warm colour scheme; returns the left edge minus a
     * 5-pixel gap for the next badge.
     */
    private int badge(GuiGraphics g,int right,int y,String text,String kind){ if(text==null||text.isEmpty()) return right; int w=f_96547_.m_92895_(text)+10; int x=right-w; int bg="GOOD".equals(kind)?0xB8193D38:0xB84A3522; int fg="GOOD".equals(kind)?0xFF69E2D3:0xFFFFCA80; g.m_280509_(x,y,right,y+16,bg); g.m_280056_(f_96547_,text,x+5,y+4,fg,false); return x-5; }
    /**
     * Accepts a comma as decimal separator; any failure, including a null string, returns the
     * fallback.
     */
    private static double num(String s,double fallback){ try{return Double.parseDouble(s.trim().replace(',','.'));}catch(Exception ignored){return fallback;} }
    /**
     * Whole numbers print without decimals and others with two, e.g. 16.0 gives "16" and 17.6
     * gives "17.60".
     */
    private static String fmt(double d){ if(Math.abs(d-Math.rint(d))<1e-8) return Long.toString(Math.round(d)); return String.format(Locale.ROOT,"%.2f",d); }
    /**
     * Removes one character at a time until the text plus "..." fits the pixel width.
     */
    private String fitText(String value,int maxPx){ if(f_96547_.m_92895_(value)<=maxPx) return value; String v=value; while(!v.isEmpty()&&f_96547_.m_92895_(v+"...")>maxPx) v=v.substring(0,v.length()-1); return v+"...";}
    /**
     * Works on character counts, not pixels: with max 26 a longer name keeps 23 characters plus
     * "...".
     */
    private static String shortText(String s,int max){ if(s==null)return ""; return s.length()>max?s.substring(0,Math.max(1,max-3))+"...":s; }

    /**
     * Button drawn as a flat coloured box whose action, tone, selected marker and footer hint are
     * fixed at construction; the layout recreates buttons instead of updating them.
     */
    private static final class FlatButton extends AbstractButton {
        private final Tone tone;
        private final boolean selected;
        private final Runnable press;
        private final String hint;
        FlatButton(int x,int y,int w,int h,Component label,Tone tone,boolean selected,String hint,Runnable press){ super(x,y,w,h,label); this.tone=tone; this.selected=selected; this.hint=hint; this.press=press; }
        /**
         * Presses are ignored while f_93623_ is false, which is how the console disables buttons.
         */
        @Override public void m_5691_(){ if(f_93623_) press.run(); }
        @Override protected void m_168797_(NarrationElementOutput output){ m_168802_(output); }
        @Override protected void m_87963_(GuiGraphics g,int mouseX,int mouseY,float partial){
            boolean hover=m_198029_();
            int bg,border,fg;
            switch(tone){
                case PRIMARY -> { bg=hover?0xD0267C74:0xC0205F5A; border=0xE843D7C7; fg=0xFFF2FFFD; }
                case GOOD -> { bg=hover?0xD0285F55:0xC0214B44; border=0xE852CDBD; fg=0xFFE8FFFB; }
                case WARN -> { bg=hover?0xD06B4A29:0xC0503820; border=0xE8D9A45D; fg=0xFFFFE2B8; }
                case DANGER -> { bg=hover?0xD0713639:0xC0542B2E; border=0xE8D76A70; fg=0xFFFFE0E2; }
                case GHOST -> { bg=hover?0xC827323F:0xA81A232E; border=selected?0xE843D7C7:0xB8344151; fg=selected?0xFFEFFFFC:0xFFD0D8E1; }
                default -> { bg=hover?0xD033404F:0xB826313D; border=selected?0xE843D7C7:0xC03B4858; fg=0xFFF0F4F8; }
            }
            // A disabled button ignores its tone and uses one grey scheme.
            if(!f_93623_){ bg=0x801B222B; border=0x902A333E; fg=0xFF697583; }
            // Fills the border colour first, then the background inset by one pixel, leaving a
            // one-pixel border.
            g.m_280509_(m_252754_(),m_252907_(),m_252754_()+f_93618_,m_252907_()+f_93619_,border); g.m_280509_(m_252754_()+1,m_252907_()+1,m_252754_()+f_93618_-1,m_252907_()+f_93619_-1,bg);
            // Selected buttons get a 3-pixel accent stripe on the left edge, whatever their tone.
            if(selected) g.m_280509_(m_252754_()+1,m_252907_()+1,m_252754_()+4,m_252907_()+f_93619_-1,0xE843D7C7);
            // The caption is trimmed by pixel width to the button width minus 14, ending with
            // "...".
            String caption=m_6035_().getString(); Font mcFont=Minecraft.m_91087_().f_91062_; int maxText=Math.max(1,f_93618_-14); if(mcFont.m_92895_(caption)>maxText){ while(!caption.isEmpty()&&mcFont.m_92895_(caption+"...")>maxText) caption=caption.substring(0,caption.length()-1); caption=caption+"..."; }
            // Centred horizontally; the 8 subtracted from the height centres the text vertically.
            g.m_280137_(mcFont,caption,m_252754_()+f_93618_/2,m_252907_()+(f_93619_-8)/2,fg);
        }
    }
}
