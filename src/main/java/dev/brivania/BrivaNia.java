/*
 * Runs in-world browser screens on both sides of the connection. It registers the mod's block,
 * items and recipe serializer and a five-message network channel. It handles the control and
 * audience actions that clients send against the DisplayStore of the player's level. Server
 * handlers validate and clamp each request, edit a Display, save the store and, in most cases,
 * resend every player in that level their own snapshot through sync. Client code sends actions
 * with sendControl and sendAudienceAction, which divert to ClientOnlyScreens when it is active.
 * The airdisplay commands either edit the targeted screen directly through change or replay a
 * control action through handleControl, so both paths share the same checks and messages.
 */
package dev.brivania;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import dev.brivania.core.BrowserRestoreState;
import dev.brivania.core.DisplayRules;
import dev.brivania.core.ScreenAccessPolicy;
import dev.brivania.core.SharedMediaStateData;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Forge creates this class when it loads the mod with this id; the constructor does all wiring, so
 * nothing below is registered before it runs.
 */
@Mod("brivania")
public class BrivaNia {
  public static final String MODID="brivania"; public static final Logger LOG=LogUtils.getLogger();
  /**
   * Both predicates on CHANNEL accept a peer that lacks the channel or reports this same string; a
   * peer with any other value is refused, so changing it splits old and new installs.
   */
  private static final String PROTOCOL="7";
  /**
   * Message ids 0 to 4 are assigned in the constructor, and both sides must agree on them under
   * this one protocol string.
   */
  public static final SimpleChannel CHANNEL=NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID,"main"),()->PROTOCOL,NetworkRegistry.acceptMissingOr(PROTOCOL),NetworkRegistry.acceptMissingOr(PROTOCOL));
  /**
   * The three deferred registers hold only suppliers until the constructor attaches them to the
   * mod event bus; the entries exist only after Forge fires the matching registry events.
   */
  private static final DeferredRegister<Block> BLOCKS=DeferredRegister.create(ForgeRegistries.BLOCKS,MODID);
  private static final DeferredRegister<Item> ITEMS=DeferredRegister.create(ForgeRegistries.ITEMS,MODID);
  private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS=DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS,MODID);
  public static final RegistryObject<Block> CONTROL_CONSOLE=BLOCKS.register("control_console",()->new ControlConsoleBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60918_(SoundType.f_56743_)));
  /**
   * The supplier calls CONTROL_CONSOLE.get(), which works because Forge registers blocks before
   * items.
   */
  public static final RegistryObject<Item> CONTROL_CONSOLE_ITEM=ITEMS.register("control_console",()->new BlockItem(CONTROL_CONSOLE.get(),new Item.Properties()));
  public static final RegistryObject<Item> REMOTE=ITEMS.register("remote",()->new RemoteItem(new Item.Properties().m_41487_(1)));
  /**
   * The serializer builds each ControlBookRecipe through its constructor reference, under the id
   * control_book.
   */
  public static final RegistryObject<RecipeSerializer<ControlBookRecipe>> CONTROL_BOOK_RECIPE=RECIPE_SERIALIZERS.register("control_book",()->new SimpleCraftingRecipeSerializer<>(ControlBookRecipe::new));

  /**
   * Maps a player's UUID to the UUID of the screen last targeted or chosen with select; target()
   * reads it when the player looks at no screen, and logout removes the entry.
   */
  private final Map<UUID,UUID> selected=new HashMap<>();
  // Per-display transform undo history, capped at 10 entries.
  private static final Map<UUID,ArrayDeque<TransformState>> UNDO_TRANSFORMS=new HashMap<>();
  /**
   * Upper bounds for create and resize; the 511.999 checks in resize depend on both being 512.
   */
  private static final double PUBLIC_MAX_SCREEN_WIDTH=512.0;
  private static final double PUBLIC_MAX_SCREEN_HEIGHT=512.0;
  /**
   * Holds exactly the fields that rememberTransform copies and undoTransform writes back, so a new
   * transform field on Display needs adding in all three places.
   */
  private record TransformState(Vec3 center,double width,double height,double rx,double ry,double rz,double scale,double curveDegrees){}
  /**
   * Called before an edit, so each entry is the pre-edit state. For example, an eleventh push
   * drops the oldest entry and keeps ten. The history lives only in this static map, keyed by
   * display id.
   */
  private static void rememberTransform(Display d){ArrayDeque<TransformState>q=UNDO_TRANSFORMS.computeIfAbsent(d.id,k->new ArrayDeque<>());q.addLast(new TransformState(d.center,d.width,d.height,d.rx,d.ry,d.rz,d.scale,d.curveDegrees));while(q.size()>10)q.removeFirst();}
  /**
   * Pops the newest entry, so undo steps back one edit at a time. After two moves, two undos
   * restore the original place, and a third undo returns false. Undo pushes nothing, so there is
   * no redo.
   */
  private static boolean undoTransform(Display d){ArrayDeque<TransformState>q=UNDO_TRANSFORMS.get(d.id);if(q==null||q.isEmpty())return false;TransformState x=q.removeLast();d.center=x.center();d.width=x.width();d.height=x.height();d.rx=x.rx();d.ry=x.ry();d.rz=x.rz();d.scale=x.scale();d.curveDegrees=x.curveDegrees();return true;}
  /**
   * ControlAction carries the zero UUID when an action, such as create, has no screen.
   */
  public record Snapshot(String dimension,CompoundTag data){}public record AudienceSnapshot(CompoundTag data){}public record ControlAction(String action,UUID id,CompoundTag data){}public record AudienceAction(String action,CompoundTag data){}
  // Media state of a display, sent to its other viewers.
  public record SharedMediaState(UUID id,String url,String mediaSrc,boolean hasMedia,double time,boolean playing){
    /**
     * Converts to the core type that ClientDisplays.applySharedMediaState takes on receipt.
     */
    SharedMediaStateData core(){return new SharedMediaStateData(id,url,mediaSrc,hasMedia,time,playing);}
    /**
     * Maps the core's timeSeconds back to the time component; the other fields keep their names.
     */
    static SharedMediaState fromCore(SharedMediaStateData state){return new SharedMediaState(state.displayId(),state.url(),state.mediaSrc(),state.hasMedia(),state.timeSeconds(),state.playing());}
  }
  /**
   * The encoders and decoders below must write and read the same fields in the same order. Each
   * consumer runs on the main thread and marks the packet handled even when nothing is done.
   */
  public BrivaNia(){IEventBus bus=FMLJavaModLoadingContext.get().getModEventBus();BLOCKS.register(bus);ITEMS.register(bus);RECIPE_SERIALIZERS.register(bus);bus.addListener(this::creativeTabs);
    // The decoder replaces a missing tag with an empty CompoundTag, so ClientDisplays.receive
    // never sees null data.
    CHANNEL.messageBuilder(Snapshot.class,0,NetworkDirection.PLAY_TO_CLIENT).encoder((m,b)->{b.m_130070_(m.dimension);b.m_130079_(m.data);}).decoder(b->new Snapshot(b.m_130277_(),Objects.requireNonNullElseGet(b.m_130260_(),CompoundTag::new))).consumerMainThread((m,c)->{ClientDisplays.receive(m);c.get().setPacketHandled(true);}).add();
    // The action string is capped at 32 characters on both encode and decode. A packet without a
    // sender is dropped before handleControl.
    CHANNEL.messageBuilder(ControlAction.class,1,NetworkDirection.PLAY_TO_SERVER).encoder((m,b)->{b.m_130072_(m.action,32);b.m_130077_(m.id);b.m_130079_(m.data);}).decoder(b->new ControlAction(b.m_130136_(32),b.m_130259_(),Objects.requireNonNullElseGet(b.m_130260_(),CompoundTag::new))).consumerMainThread((m,c)->{ServerPlayer p=c.get().getSender();if(p!=null)handleControl(p,m);c.get().setPacketHandled(true);}).add();
    // A null url or mediaSrc is sent as an empty string, so receivers get "" rather than null.
    // Both strings are capped at DisplayRules.MAX_URL_LENGTH on both sides.
    CHANNEL.messageBuilder(SharedMediaState.class,2,NetworkDirection.PLAY_TO_CLIENT).encoder((m,b)->{b.m_130077_(m.id);b.m_130072_(m.url==null?"":m.url,DisplayRules.MAX_URL_LENGTH);b.m_130072_(m.mediaSrc==null?"":m.mediaSrc,DisplayRules.MAX_URL_LENGTH);b.writeBoolean(m.hasMedia);b.writeDouble(m.time);b.writeBoolean(m.playing);}).decoder(b->new SharedMediaState(b.m_130259_(),b.m_130136_(DisplayRules.MAX_URL_LENGTH),b.m_130136_(DisplayRules.MAX_URL_LENGTH),b.readBoolean(),b.readDouble(),b.readBoolean())).consumerMainThread((m,c)->{ClientDisplays.applySharedMediaState(m.core());c.get().setPacketHandled(true);}).add();
    CHANNEL.messageBuilder(AudienceSnapshot.class,3,NetworkDirection.PLAY_TO_CLIENT).encoder((m,b)->b.m_130079_(m.data)).decoder(b->new AudienceSnapshot(Objects.requireNonNullElseGet(b.m_130260_(),CompoundTag::new))).consumerMainThread((m,c)->{ClientAudience.receive(m);c.get().setPacketHandled(true);}).add();
    // Audience actions use the same 32-character action cap and sender check as control actions,
    // then go to handleAudience.
    CHANNEL.messageBuilder(AudienceAction.class,4,NetworkDirection.PLAY_TO_SERVER).encoder((m,b)->{b.m_130072_(m.action,32);b.m_130079_(m.data);}).decoder(b->new AudienceAction(b.m_130136_(32),Objects.requireNonNullElseGet(b.m_130260_(),CompoundTag::new))).consumerMainThread((m,c)->{ServerPlayer p=c.get().getSender();if(p!=null)handleAudience(p,m);c.get().setPacketHandled(true);}).add();
    // The player events resend snapshots on login, dimension change, respawn and logout.
    MinecraftForge.EVENT_BUS.addListener(this::commands);MinecraftForge.EVENT_BUS.addListener(this::login);MinecraftForge.EVENT_BUS.addListener(this::changedDimension);MinecraftForge.EVENT_BUS.addListener(this::respawn);MinecraftForge.EVENT_BUS.addListener(this::logout);LOG.info("BrivaNia loaded: GUI console + remote, protocol {}",PROTOCOL);}
  /**
   * The console item and the remote each go into one tab, matched by tab key.
   */
  private void creativeTabs(BuildCreativeModeTabContentsEvent e){if(CreativeModeTabs.f_257028_.equals(e.getTabKey()))e.accept(CONTROL_CONSOLE_ITEM);if(CreativeModeTabs.f_256869_.equals(e.getTabKey()))e.accept(REMOTE);}
  /**
   * Sends one player two packets: the display snapshot, tagged with the player's dimension id and
   * built by saveFor for that player's UUID, then the audience snapshot from the same store.
   */
  static void send(ServerPlayer p){DisplayStore s=DisplayStore.get(p.m_284548_());CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new Snapshot(p.m_284548_().m_46472_().m_135782_().toString(),s.saveFor(p.m_20148_())));CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new AudienceSnapshot(audienceSnapshot(p,s)));}
  /**
   * Each call sends two packets to each player in the level, so every saved change costs two
   * packets per player there.
   */
  static void sync(ServerLevel level){for(ServerPlayer p:level.m_6907_())send(p);}
  /**
   * Builds the state from the display's resume fields, which handleControl's browser_state updates
   * just before calling this; a display with no owner is skipped.
   */
  static void broadcastSharedMedia(ServerLevel level,Display d,boolean hasMedia){
    // Only viewers who can see the display, other than its owner, receive the media state.
    if(d.ownerUuid==null)return;DisplayStore s=DisplayStore.get(level);SharedMediaStateData stateData=new SharedMediaStateData(d.id,d.url,d.resumeMediaSrc,hasMedia,d.resumeTime,d.resumePlaying);SharedMediaState state=SharedMediaState.fromCore(stateData);
    // The owner is skipped, and each other player gets the state only when the store's canSee
    // allows it.
    for(ServerPlayer viewer:level.m_6907_()){UUID id=viewer.m_20148_();if(!id.equals(d.ownerUuid)&&s.canSee(id,d))CHANNEL.send(PacketDistributor.PLAYER.with(()->viewer),state);}}
  /**
   * Every online player is resent on login, so their online lists include the newcomer. A player's
   * first join gives one control book, remembered in the part of the player's persistent data that
   * Forge keeps after a death.
   */
  private void login(PlayerEvent.PlayerLoggedInEvent e){if(e.getEntity()instanceof ServerPlayer p){CompoundTag data=p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);if(!data.m_128471_(ControlBook.GIVEN_TAG)){giveBook(p);data.m_128379_(ControlBook.GIVEN_TAG,true);p.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG,data);}for(ServerPlayer all:p.m_20194_().m_6846_().m_11314_())send(all);}}
  /**
   * Used on first login and by the book command; the command has no once-only check and gives a
   * book on every use.
   */
  private static void giveBook(ServerPlayer p){ItemStack book=ControlBook.create();if(!p.m_36356_(book))p.m_36176_(book,false);}
  /**
   * DisplayStore is kept per level, so a player who changes dimension needs that level's screens.
   */
  private void changedDimension(PlayerEvent.PlayerChangedDimensionEvent e){if(e.getEntity()instanceof ServerPlayer p)send(p);}
  /**
   * Respawning can place the player in another level, so the snapshot is resent.
   */
  private void respawn(PlayerEvent.PlayerRespawnEvent e){if(e.getEntity()instanceof ServerPlayer p)send(p);}
  /**
   * Everyone still online is resent so the leaver drops out of their online lists; the leaving
   * player is excluded.
   */
  private void logout(PlayerEvent.PlayerLoggedOutEvent e){selected.remove(e.getEntity().m_20148_());if(e.getEntity()instanceof ServerPlayer p)for(ServerPlayer all:p.m_20194_().m_6846_().m_11314_())if(!all.m_20148_().equals(p.m_20148_()))send(all);}
  /**
   * fill runs before the ClientOnlyScreens check, so the local handler gets the same tag the
   * server would. A null id becomes the zero UUID because the encoder must write a UUID.
   */
  static void sendControl(String a,UUID id,Consumer<CompoundTag> fill){CompoundTag t=new CompoundTag();fill.accept(t);if(ClientOnlyScreens.active()){ClientOnlyScreens.apply(a,id,t);return;}CHANNEL.sendToServer(new ControlAction(a,id==null?new UUID(0,0):id,t));}
  /**
   * When ClientOnlyScreens is active the action is dropped before fill runs, since room groups
   * exist only on the server.
   */
  static void sendAudienceAction(String a,Consumer<CompoundTag> fill){if(ClientOnlyScreens.active())return;CompoundTag t=new CompoundTag();fill.accept(t);CHANNEL.sendToServer(new AudienceAction(a,t));}
  /**
   * Lists only groups the viewer owns. A member's name comes from the online players, otherwise
   * from the group's stored memberName, with an online flag. The online list leaves out the viewer
   * and players for whom m_9232_ is true. For example, a group with one online and one offline
   * member yields two entries, flagged true and false.
   */
  private static CompoundTag audienceSnapshot(ServerPlayer viewer,DisplayStore store){CompoundTag r=new CompoundTag();ListTag groups=new ListTag(),online=new ListTag();Map<UUID,String> onlineNames=new HashMap<>();for(ServerPlayer p:viewer.m_20194_().m_6846_().m_11314_())if(!p.m_9232_())onlineNames.put(p.m_20148_(),p.m_36316_().getName());for(DisplayStore.AudienceGroup g:store.groups.values())if(g.ownerUuid!=null&&g.ownerUuid.equals(viewer.m_20148_())){CompoundTag gt=new CompoundTag();gt.m_128359_("name",g.name);ListTag members=new ListTag();for(UUID id:g.members){CompoundTag m=new CompoundTag();m.m_128362_("id",id);String n=onlineNames.getOrDefault(id,g.memberName(id));m.m_128359_("name",n);m.m_128379_("online",onlineNames.containsKey(id));members.add(m);}gt.m_128365_("members",members);groups.add(gt);}for(ServerPlayer p:viewer.m_20194_().m_6846_().m_11314_()){if(p.m_20148_().equals(viewer.m_20148_())||p.m_9232_())continue;CompoundTag pt=new CompoundTag();pt.m_128362_("id",p.m_20148_());pt.m_128359_("name",p.m_36316_().getName());online.add(pt);}r.m_128365_("groups",groups);r.m_128365_("online",online);return r;}
  /**
   * Every refused case sends a message and returns, which skips the save and sync after the
   * switch. An unknown action returns silently. Only a successful create, delete, add or remove
   * reaches the save and sync.
   */
  private static void handleAudience(ServerPlayer p,AudienceAction m){
    // The store comes from the sender's current level, so groups are kept per level.
    ServerLevel level=p.m_284548_();DisplayStore s=DisplayStore.get(level);CompoundTag t=m.data();
    try{switch(m.action()){case "group_create"->{String name=t.m_128461_("name").trim();if(!validName(name)){p.m_213846_(Component.m_237113_("Room name: 1-32 letters/numbers/spaces/_/- only."));return;}if(!s.createGroup(name,p.m_20148_(),p.m_36316_().getName())){p.m_213846_(Component.m_237113_("A room group with that name already exists."));return;}}case "group_delete"->{String g=t.m_128461_("group").trim();if(!s.deleteGroup(g,p.m_20148_())){p.m_213846_(Component.m_237113_("You do not own that room group."));return;}}case "group_add"->{String g=t.m_128461_("group").trim();if(!s.isGroupOwner(g,p.m_20148_())){p.m_213846_(Component.m_237113_("You do not own that room group."));return;}if(!t.m_128403_("player"))return;UUID id=t.m_128342_("player");ServerPlayer target=p.m_20194_().m_6846_().m_11259_(id);if(target==null){p.m_213846_(Component.m_237113_("That player is no longer online."));sync(level);return;}s.addGroupMember(g,id,target.m_36316_().getName());}case "group_remove"->{String g=t.m_128461_("group").trim();if(!s.isGroupOwner(g,p.m_20148_())){p.m_213846_(Component.m_237113_("You do not own that room group."));return;}if(!t.m_128403_("player"))return;UUID id=t.m_128342_("player");if(!s.removeGroupMember(g,id)){p.m_213846_(Component.m_237113_("That member could not be removed."));return;}}default->{return;}}s.m_77762_();level.m_8895_().m_78151_();sync(level);}
    catch(Throwable ex){LOG.error("Failed BrivaNia audience action {}",m.action(),ex);p.m_213846_(Component.m_237113_("BrivaNia could not update the room group."));}
  }
  /**
   * byName compares case-insensitively and returns the first match, so create and rename treat
   * "Lobby" and "lobby" as the same name.
   */
  private static boolean validName(String raw){return DisplayRules.validName(raw);}private static Display byName(DisplayStore s,String n){for(Display d:s.displays.values())if(d.name.equalsIgnoreCase(n))return d;return null;}
  // Finds a free copy name of at most 32 characters, falling back to a random one.
  private static String uniqueCopyName(DisplayStore store,String base){String root=(base+" copy").trim();if(root.length()>32)root=root.substring(0,32).trim();if(byName(store,root)==null)return root;for(int i=2;i<1000;i++){String suffix=" "+i;String stem=root;if(stem.length()+suffix.length()>32)stem=stem.substring(0,32-suffix.length()).trim();String n=stem+suffix;if(byName(store,n)==null)return n;}return "copy-"+UUID.randomUUID().toString().substring(0,8);}
  /**
   * Both clamp overloads delegate to DisplayRules; the double one goes through clampFinite.
   */
  private static boolean validUrl(String u){return DisplayRules.validUrl(u);}private static double clamp(double v,double lo,double hi){return DisplayRules.clampFinite(v,lo,hi);} private static int clamp(int v,int lo,int hi){return DisplayRules.clamp(v,lo,hi);}
  /**
   * create is handled first because it has no existing screen. Every other action looks up the id,
   * passes ScreenAccessPolicy.canControl, and runs the switch. Cases that end normally reach the
   * save at the end, and cases that return skip it.
   */
  private static void handleControl(ServerPlayer p,ControlAction m){
    // The store comes from the sender's level, so an id from another dimension is reported as
    // missing.
    ServerLevel level=p.m_284548_();DisplayStore s=DisplayStore.get(level);CompoundTag t=m.data();
    try{if("create".equals(m.action())){String name=t.m_128461_("name").trim();double w=clamp(t.m_128459_("width"),0.1,PUBLIC_MAX_SCREEN_WIDTH),h=clamp(t.m_128459_("height"),0.1,PUBLIC_MAX_SCREEN_HEIGHT);if(!validName(name)){p.m_213846_(Component.m_237113_("Screen name: 1-32 letters/numbers/spaces/_/- only."));return;}if(byName(s,name)!=null){p.m_213846_(Component.m_237113_("A screen named '"+name+"' already exists."));return;}if(s.displays.size()>=64){p.m_213846_(Component.m_237113_("Maximum 64 screens in this dimension."));return;}Display d=new Display();d.name=name;d.width=w;d.height=h;d.ownerUuid=p.m_20148_();d.privateDisplay=true;Vec3 look=p.m_20154_();Vec3 flat=new Vec3(look.f_82479_,0,look.f_82481_);if(flat.m_82556_()<1.0E-8)flat=new Vec3(0,0,1);else flat=flat.m_82541_();d.center=p.m_146892_().m_82549_(flat.m_82490_(12));d.rx=0;d.rz=0;d.ry=-p.m_146908_()+180.0F;s.displays.put(d.id,d);s.m_77762_();level.m_8895_().m_78151_();sync(level);p.m_213846_(Component.m_237113_("Created screen: "+d.name));return;}Display d=s.displays.get(m.id());if(d==null){p.m_213846_(Component.m_237113_("That screen no longer exists."));sync(level);return;}boolean owns=ScreenAccessPolicy.owns(p.m_20148_(),d.ownerUuid);
      // Players who may not control the screen are refused; their browser state reports are dropped silently.
      if(!ScreenAccessPolicy.canControl(p.m_20148_(),d.ownerUuid)){if("browser_state".equals(m.action()))return;p.m_213846_(Component.m_237113_(d.privateDisplay?"That screen is private.":"This public screen is view-only. Only its owner can control it."));send(p);return;}
      // delete also drops the undo history. rename accepts a match on the same display, so "Lobby"
      // can become "lobby". duplicate shares create's limit of 64 screens and places the copy one
      // scaled width plus one to the side, at least 1 away.
      switch(m.action()){case"delete"->{s.displays.remove(d.id);UNDO_TRANSFORMS.remove(d.id);}case"rename"->{String name=t.m_128461_("name").trim();Display existing=byName(s,name);if(!validName(name)){p.m_213846_(Component.m_237113_("Invalid screen name."));return;}if(existing!=null&&existing!=d){p.m_213846_(Component.m_237113_("That name is already in use."));return;}d.name=name;}case"duplicate"->{if(s.displays.size()>=64){p.m_213846_(Component.m_237113_("Maximum 64 screens in this dimension."));return;}
  // The copy is a private screen owned by the invoking player.
          String requested=t.m_128461_("name").trim();String name=validName(requested)&&byName(s,requested)==null?requested:uniqueCopyName(s,d.name);Display copy=d.duplicate(name);copy.ownerUuid=p.m_20148_();copy.privateDisplay=true;copy.center=d.center.m_82549_(d.localDirection(Math.max(1.0,d.width*d.scale+1.0),0,0));copy.transformLocked=false;s.displays.put(copy.id,copy);p.m_213846_(Component.m_237113_("Duplicated screen as: "+copy.name));}case"favorite"->d.favorite=t.m_128471_("enabled");
      // An unowned screen is claimed by the player changing its privacy.
      case"privacy"->{if(d.ownerUuid==null){d.ownerUuid=p.m_20148_();owns=true;}if(!owns){p.m_213846_(Component.m_237113_("Only the screen owner can change privacy."));return;}d.privateDisplay=t.m_128471_("private");d.audienceGroup="";}
      // audience_private and audience_public clear the group name. audience_group requires the
      // group to exist and the sender to own it. It then stores the group's own name, not the
      // typed text, and marks the screen non-private.
      case"audience_private"->{d.privateDisplay=true;d.audienceGroup="";}case"audience_public"->{d.privateDisplay=false;d.audienceGroup="";}case"audience_group"->{String g=t.m_128461_("group").trim();DisplayStore.AudienceGroup group=s.group(g);if(group==null){p.m_213846_(Component.m_237113_("Audience group not found: "+g));return;}if(!s.isGroupOwner(g,p.m_20148_())){p.m_213846_(Component.m_237113_("You can only assign screens to audience groups you own."));return;}d.privateDisplay=false;d.audienceGroup=group.name;}
      // restart_browser only increments browserGeneration. sleep_distance maps zero or less to 0,
      // and any other value into 16 to 2048: 5 becomes 16 and -1 becomes 0. curve is refused while
      // locked, pushes undo, and clamps to 0 to 90.
      case"transform_lock"->d.transformLocked=t.m_128471_("enabled");case"aspect_lock"->d.aspectLocked=t.m_128471_("enabled");case"power"->d.powered=t.m_128471_("enabled");case"restart_browser"->d.browserGeneration++;case"mute"->d.muted=t.m_128471_("enabled");case"visibility"->d.hidden=!t.m_128471_("visible");case"sleep_distance"->{double v=t.m_128459_("distance");d.sleepDistance=v<=0?0:clamp(v,16,2048);}case"curve"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);d.curveDegrees=clamp(t.m_128459_("degrees"),0,90);}
      // Queue a sequenced browser navigation command.
      case"browser_back","browser_forward","browser_reload","browser_force_reload"->{d.browserCommand=m.action();d.browserCommandSeq++;}
      // The owner's browser (or any controller of an unowned screen) reports its page, media position and scroll.
      case"browser_state"->{if(d.ownerUuid!=null&&!owns)return;String reported=t.m_128461_("url").trim();boolean browserChanged=false;if(validUrl(reported)&&!reported.equals(d.url)){d.url=reported;browserChanged=true;}boolean hasMedia=t.m_128471_("hasMedia");if(hasMedia){d.resumeTime=clamp(t.m_128459_("time"),0,604800);d.resumePlaying=t.m_128471_("playing");String media=t.m_128461_("mediaSrc").trim();d.resumeMediaSrc=media.length()<=DisplayRules.MAX_URL_LENGTH&&(media.startsWith("https://")||media.startsWith("http://"))?media:"";}else if(browserChanged){
        // Media resume state is reset only when the page changed.
        d.resumeTime=0;d.resumeMediaSrc="";d.resumePlaying=false;}
        // Scroll is updated only when the key is present. This path saves the store but sends no
        // full sync; only the media state goes out, through broadcastSharedMedia.
        if(t.m_128441_("scrollX"))d.resumeScrollX=BrowserRestoreState.scroll(t.m_128459_("scrollX"));if(t.m_128441_("scrollY"))d.resumeScrollY=BrowserRestoreState.scroll(t.m_128459_("scrollY"));s.m_77762_();broadcastSharedMedia(level,d,hasMedia);return;}
      // When the lower value is not below the upper one, the upper becomes lower plus 1: full 50
      // with zero 20 gives zero 51. Curve changes only when the transform is unlocked and the
      // value differs, and only then is undo pushed. The other settings apply even while locked.
      case"paste_settings"->{d.volume=clamp(t.m_128459_("volume"),0,1);d.muted=t.m_128471_("muted");d.distanceAudio=t.m_128471_("distanceAudio");double full=clamp(t.m_128459_("fullVolumeDistance"),0,2048),zero=clamp(t.m_128459_("zeroVolumeDistance"),0.1,4096);if(zero<=full)zero=full+1;d.fullVolumeDistance=full;d.zeroVolumeDistance=zero;d.aspectLocked=t.m_128471_("aspectLocked");d.hidden=t.m_128471_("hidden");double curve=clamp(t.m_128459_("curveDegrees"),0,90);if(!d.transformLocked&&curve!=d.curveDegrees){rememberTransform(d);d.curveDegrees=curve;}double sd=t.m_128459_("sleepDistance");d.sleepDistance=sd<=0?0:clamp(sd,16,2048);}
      // Each transform case checks the lock and returns before rememberTransform, so a refused
      // edit leaves no undo entry. move_local clamps each offset to ±64 and moves along the
      // screen's own axes through localDirection. move_toward moves along the line from the centre
      // toward p.m_146892_(), and a negative amount moves the screen away.
      case"move_local"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);double x=clamp(t.m_128459_("x"),-64,64),y=clamp(t.m_128459_("y"),-64,64),z=clamp(t.m_128459_("z"),-64,64);d.center=d.center.m_82549_(d.localDirection(x,y,z));}case"move_toward"->{
          // place_in_front defaults to 8 and clamps to 1 to 128. It uses only the horizontal part
          // of the look vector and falls back to +Z when looking straight up or down.
          // orient_surface returns before pushing undo for any mode but wall, floor or ceiling. In
          // rotate_delta, a screen lying flat takes the ry delta on rz, because its heading is
          // kept there.
          if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);double amount=clamp(t.m_128459_("amount"),-64,64);Vec3 toward=p.m_146892_().m_82546_(d.center);if(toward.m_82556_()>1.0E-8)d.center=d.center.m_82549_(toward.m_82541_().m_82490_(amount));}case"place_in_front"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);double distance=clamp(t.m_128441_("distance")?t.m_128459_("distance"):8,1,128);Vec3 look=p.m_20154_();Vec3 flat=new Vec3(look.f_82479_,0,look.f_82481_);if(flat.m_82556_()<1.0E-8)flat=new Vec3(0.0,0.0,1.0);else flat=flat.m_82541_();d.center=p.m_146892_().m_82549_(flat.m_82490_(distance));d.rx=0;d.rz=0;d.ry=-p.m_146908_()+180.0F;}case"orient_surface"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}String mode=t.m_128461_("mode");if(!mode.equals("wall")&&!mode.equals("floor")&&!mode.equals("ceiling"))return;rememberTransform(d);
          // Keep the current heading when switching to a horizontal plane.
          double heading=Math.abs(d.rx)>89&&Math.abs(d.ry)<0.001?d.rz:d.ry;d.rx=mode.equals("floor")?-90:mode.equals("ceiling")?90:0;if(mode.equals("wall")){d.ry=-p.m_146908_()+180.0F;d.rz=0;}else{d.ry=0;d.rz=heading;}}case"move_world_y"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}double offset=clamp(t.m_128459_("amount"),-1024,1024);if(!Double.isFinite(offset)||offset==0)return;rememberTransform(d);d.center=d.center.m_82520_(0,offset,0);}case"rotate_delta"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);double dx=clamp(t.m_128459_("rx"),-180,180),dy=clamp(t.m_128459_("ry"),-180,180),dz=clamp(t.m_128459_("rz"),-180,180);boolean horizontal=Math.abs(Math.abs(d.rx)-90)<0.001&&Math.abs(d.ry)<0.001;if(horizontal){d.rx+=dx;d.rz+=dy+dz;}else{d.rx+=dx;d.ry+=dy;d.rz+=dz;}}case"upright"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);d.rx=0;d.rz=0;}case"reset_transform"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);d.rx=0;d.rz=0;d.scale=1;}case"face_me"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);d.rx=0;d.rz=0;d.ry=-p.m_146908_()+180.0F;}case"undo_transform"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}if(!undoTransform(d)){p.m_213846_(Component.m_237113_("Nothing to undo for this screen."));return;}}case"resize"->{if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return;}rememberTransform(d);double requestedW=clamp(t.m_128459_("width"),0.1,PUBLIC_MAX_SCREEN_WIDTH),requestedH=clamp(t.m_128459_("height"),0.1,PUBLIC_MAX_SCREEN_HEIGHT);
          // With aspect lock, the axis that changed most drives the other one from the current ratio.
          if(d.aspectLocked&&!t.m_128471_("preset")){double ratio=Math.max(0.0001,d.width/Math.max(0.0001,d.height)),dw=Math.abs(requestedW-d.width),dh=Math.abs(requestedH-d.height);if(dw>=dh){requestedH=clamp(requestedW/ratio,.1,PUBLIC_MAX_SCREEN_HEIGHT);if(requestedH>=511.999)requestedW=Math.min(PUBLIC_MAX_SCREEN_WIDTH,requestedH*ratio);}else{requestedW=clamp(requestedH*ratio,.1,PUBLIC_MAX_SCREEN_WIDTH);if(requestedW>=511.999)requestedH=Math.min(PUBLIC_MAX_SCREEN_HEIGHT,requestedW/ratio);}}d.width=requestedW;d.height=requestedH;}case"url"->{String u=t.m_128461_("url").trim();if(!validUrl(u)){p.m_213846_(Component.m_237113_("Use a valid http:// or https:// URL."));return;}
        // A new URL resets the media and scroll resume state.
        d.url=u;d.resumeTime=0;d.resumeMediaSrc="";d.resumePlaying=false;d.resumeScrollX=0;d.resumeScrollY=0;}case"testpage"->{d.url="brivania:test";d.resumeTime=0;d.resumeMediaSrc="";d.resumePlaying=false;d.resumeScrollX=0;d.resumeScrollY=0;}case"volume"->d.volume=clamp(t.m_128459_("volume"),0,1);case"distance_audio"->d.distanceAudio=t.m_128471_("enabled");case"audio_range"->{double full=clamp(t.m_128459_("full"),0,2048),zero=clamp(t.m_128459_("zero"),.1,4096);if(zero<=full)zero=full+1;d.fullVolumeDistance=full;d.zeroVolumeDistance=zero;}default->{return;}}
      // Every case that does not return ends here. For example, an aspect-locked 16×9 screen asked
      // by resize for 32×9 changes width most, so height becomes 32/1.78 = 18. The size command
      // sets preset, which skips this rule. audio_range applies the same full-plus-1 rule as
      // paste_settings.
      s.m_77762_();level.m_8895_().m_78151_();sync(level);
    }catch(Throwable ex){LOG.error("Failed BrivaNia control action {}",m.action(),ex);p.m_213846_(Component.m_237113_("BrivaNia could not apply that change."));}
  }
  /**
   * Both checks use the store of the player's current level and the same policy rules as
   * handleControl.
   */
  private static boolean canSee(ServerPlayer p,Display d){return DisplayStore.get(p.m_284548_()).canSee(p.m_20148_(),d);} private static boolean canOwnControl(ServerPlayer p,Display d){return ScreenAccessPolicy.canControl(p.m_20148_(),d.ownerUuid);}
  /**
   * Picks the nearest hit within 2048 among screens the player can see and remembers it as the
   * selection. With no hit, it falls back to the remembered screen if that still exists and is
   * visible, otherwise to null.
   */
  private Display target(CommandSourceStack src)throws CommandSyntaxException{ServerPlayer p=src.m_81375_();DisplayStore s=DisplayStore.get(p.m_284548_());Display.Hit best=null;for(Display d:s.displays.values()){if(!canSee(p,d))continue;Display.Hit h=d.hit(p.m_146892_(),p.m_20154_(),2048);if(h!=null&&(best==null||h.distance()<best.distance()))best=h;}if(best!=null){selected.put(p.m_20148_(),best.display().id);return best.display();}Display last=s.displays.get(selected.get(p.m_20148_()));return last!=null&&canSee(p,last)?last:null;}
  /**
   * Returns 0 when no screen is targeted or the player may not control it, and 1 after the edit is
   * saved and synced. A transform edit is refused while the transform is locked and is undoable.
   */
  private int change(CommandContext<CommandSourceStack> c,Consumer<Display> edit)throws CommandSyntaxException{return change(c,edit,false);}
  /**
   * The edit is applied directly, not through handleControl, so no clamping happens here beyond
   * the argument types. Saving and syncing use the command source's level.
   */
  private int change(CommandContext<CommandSourceStack> c,Consumer<Display> edit,boolean transform)throws CommandSyntaxException{ServerPlayer p=c.getSource().m_81375_();Display d=target(c.getSource());if(d==null)return 0;if(!canOwnControl(p,d)){p.m_213846_(Component.m_237113_("This public screen is view-only. Only its owner can control it."));return 0;}if(transform){if(d.transformLocked){p.m_213846_(Component.m_237113_("Unlock the screen transform first."));return 0;}rememberTransform(d);}edit.accept(d);DisplayStore.get(c.getSource().m_81372_()).m_77762_();c.getSource().m_81372_().m_8895_().m_78151_();sync(c.getSource().m_81372_());return 1;}
  /**
   * Every subcommand requires a ServerPlayer as m_81373_, so the source can always be read as a
   * player.
   */
  private void commands(RegisterCommandsEvent e){var root=Commands.m_82127_("airdisplay").requires(s->s.m_81373_()instanceof ServerPlayer);
 // Returns the number of screens listed, counting only those the player can see.
 root.then(Commands.m_82127_("debug_list").executes(c->{ServerPlayer p=c.getSource().m_81375_();int n=0;for(Display d:DisplayStore.get(c.getSource().m_81372_()).displays.values())if(canSee(p,d)){n++;c.getSource().m_288197_(()->Component.m_237113_(d.name+" ["+d.id+"] "+d.width+"x"+d.height+" / "+d.browserWidth+"x"+d.browserHeight),false);}return n;}));
 root.then(Commands.m_82127_("debug_testpage").executes(c->act(c,"testpage",t->{})));
 // The argument type limits the value to 0 to 1; the edit goes through change, not handleControl.
 root.then(Commands.m_82127_("debug_volume").then(Commands.m_82129_("value",DoubleArgumentType.doubleArg(0,1)).executes(c->change(c,d->d.volume=DoubleArgumentType.getDouble(c,"value")))));
 // An invalid URL returns 0 with no message, unlike the url action, which explains the rule.
 root.then(Commands.m_82127_("debug_url").then(Commands.m_82129_("url",StringArgumentType.greedyString()).executes(c->{String u=StringArgumentType.getString(c,"url");return validUrl(u)?act(c,"url",t->t.m_128359_("url",u)):0;})));
 // The control book's commands; where a control action does the same, it runs through
 // handleControl with the same rules and messages.
 root.then(Commands.m_82127_("create").then(Commands.m_82129_("width",DoubleArgumentType.doubleArg()).then(Commands.m_82129_("height",DoubleArgumentType.doubleArg()).executes(c->control(c,new UUID(0,0),"create",t->{t.m_128359_("name",freeName(DisplayStore.get(c.getSource().m_81372_())));t.m_128347_("width",DoubleArgumentType.getDouble(c,"width"));t.m_128347_("height",DoubleArgumentType.getDouble(c,"height"));})))));
 // With no position, move runs place_in_front through handleControl. With one, it sets the centre
 // directly as an undoable transform edit.
 root.then(Commands.m_82127_("move").executes(c->act(c,"place_in_front",t->{})).then(Commands.m_82129_("pos",Vec3Argument.m_120841_()).executes(c->{Vec3 pos=Vec3Argument.m_120844_(c,"pos");return change(c,d->d.center=pos,true);})));
 // preset is set so that aspect lock does not rewrite the typed size.
 root.then(Commands.m_82127_("size").then(Commands.m_82129_("width",DoubleArgumentType.doubleArg()).then(Commands.m_82129_("height",DoubleArgumentType.doubleArg()).executes(c->act(c,"resize",t->{t.m_128347_("width",DoubleArgumentType.getDouble(c,"width"));t.m_128347_("height",DoubleArgumentType.getDouble(c,"height"));t.m_128379_("preset",true);})))));
 // Scale is limited to 0.1 to 4 only by the argument type.
 root.then(Commands.m_82127_("scale").then(Commands.m_82129_("factor",DoubleArgumentType.doubleArg(0.1,4)).executes(c->change(c,d->d.scale=DoubleArgumentType.getDouble(c,"factor"),true))));
 // Sets absolute angles with no bounds, unlike rotate_delta, which clamps each delta to ±180.
 root.then(Commands.m_82127_("rotate").then(Commands.m_82129_("rx",DoubleArgumentType.doubleArg()).then(Commands.m_82129_("ry",DoubleArgumentType.doubleArg()).then(Commands.m_82129_("rz",DoubleArgumentType.doubleArg()).executes(c->change(c,d->{d.rx=DoubleArgumentType.getDouble(c,"rx");d.ry=DoubleArgumentType.getDouble(c,"ry");d.rz=DoubleArgumentType.getDouble(c,"rz");},true))))));
 // A selected screen is the command target whenever the player looks at no screen.
 root.then(Commands.m_82127_("select").then(Commands.m_82129_("id",UuidArgument.m_113850_()).executes(c->{ServerPlayer p=c.getSource().m_81375_();Display d=DisplayStore.get(p.m_284548_()).displays.get(UuidArgument.m_113853_(c,"id"));if(d==null||!canSee(p,d)){p.m_213846_(Component.m_237113_("No screen you can see has that id."));return 0;}selected.put(p.m_20148_(),d.id);c.getSource().m_288197_(()->Component.m_237113_("Selected screen: "+d.name),false);return 1;})));
 // Goes through handleControl, so ownership is checked and the undo history is dropped.
 root.then(Commands.m_82127_("delete").executes(c->act(c,"delete",t->{})));
 // Gives a book on every use, with no check of the once-only login tag.
 root.then(Commands.m_82127_("book").executes(c->{giveBook(c.getSource().m_81375_());return 1;}));
 // Registers the whole airdisplay tree at once; subcommands added after this call would not be
 // included.
 e.getDispatcher().register(root);}
  /**
   * Runs a control action for the player as if the client had sent it; act() aims it at the targeted
   * screen and returns 0 when there is none.
   */
  private static int control(CommandContext<CommandSourceStack> c,UUID id,String action,Consumer<CompoundTag> fill)throws CommandSyntaxException{CompoundTag t=new CompoundTag();fill.accept(t);handleControl(c.getSource().m_81375_(),new ControlAction(action,id,t));return 1;}
  /**
   * Returns 0 only when nothing is targeted; once a screen is found, control returns 1 even if
   * handleControl refuses the action.
   */
  private int act(CommandContext<CommandSourceStack> c,String action,Consumer<CompoundTag> fill)throws CommandSyntaxException{Display d=target(c.getSource());return d==null?0:control(c,d.id,action,fill);}
  // The first free name of the console's default form: screen1, screen2 ...
  private static String freeName(DisplayStore s){for(int i=1;;i++)if(byName(s,"screen"+i)==null)return "screen"+i;}
}
