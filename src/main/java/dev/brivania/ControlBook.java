/*
 * Builds a book item whose four pages hold clickable chat-component buttons for the mod's
 * /airdisplay commands. create() fills the book's NBT with a title, author, generation and a
 * marker flag, then stores each page as serialized component JSON. The pages chain text through
 * heading(), run() and suggest(), and the last two both pass through button() to attach the click
 * and hover events.
 */
package dev.brivania;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ControlBook {
    /**
     * The tag name for recording that a book was handed out; nothing in this class reads or writes
     * it.
     */
    public static final String GIVEN_TAG = "brivania_control_book_given_v1";
    private ControlBook() {}

    public static ItemStack create() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "BrivaNia Control");
        tag.m_128359_("author", "Robin");
        tag.m_128405_("generation", 0);
        tag.m_128379_("resolved", true);
        // A custom flag that sets this book apart from ordinary books.
        tag.m_128379_("brivania_control_book", true);

        ListTag pages = new ListTag();
        // Each page is stored as the JSON serialization of its component, in the order home, size,
        // position, manage.
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(homePage())));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(sizePage())));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(positionPage())));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(managePage())));
        tag.m_128365_("pages", pages);
        return book;
    }

    private static MutableComponent homePage() {
        // The create button and the custom-size button use the same 16 9 command. The first runs
        // it, and the second only fills the chat box so the numbers can be edited.
        return heading("BrivaNia\nQuick Control\n\n")
                .m_7220_(Component.m_237113_("Green buttons run immediately.\nBlue buttons fill a command so you can edit it, then press Enter.\n\n")
                        .m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(run("[ Create 16x9 display ]", "/airdisplay create 16 9"))
                .m_130946_("\n\n")
                .m_7220_(suggest("[ Custom display size ]", "/airdisplay create 16 9"))
                .m_130946_("\n\n")
                .m_7220_(run("[ Place in front ]", "/airdisplay move"))
                .m_130946_("\n\n")
                .m_7220_(run("[ Test page ]", "/airdisplay debug_testpage"));
    }

    private static MutableComponent sizePage() {
        return heading("Size & Scale\n\n")
                .m_7220_(run("[ Size 16x9 ]", "/airdisplay size 16 9"))
                .m_130946_("\n")
                .m_7220_(run("[ Size 32x18 ]", "/airdisplay size 32 18"))
                .m_130946_("\n")
                .m_7220_(run("[ Size 96x54 ]", "/airdisplay size 96 54"))
                .m_130946_("\n\n")
                .m_7220_(suggest("[ Custom size ]", "/airdisplay size 16 9"))
                .m_130946_("\n\n")
                .m_7220_(run("[ Scale 0.1 ]", "/airdisplay scale 0.1"))
                .m_130946_("\n")
                .m_7220_(run("[ Scale 0.5 ]", "/airdisplay scale 0.5"))
                .m_130946_("\n")
                .m_7220_(run("[ Scale 1.0 ]", "/airdisplay scale 1"));
    }

    private static MutableComponent positionPage() {
        return heading("Position & Rotation\n\n")
                .m_7220_(run("[ Straight orientation ]", "/airdisplay rotate 0 180 0"))
                .m_130946_("\n\n")
                .m_7220_(suggest("[ Edit rotation ]", "/airdisplay rotate 0 180 0"))
                .m_130946_("\n\n")
                .m_7220_(suggest("[ Move by coordinates ]", "/airdisplay move ~ ~1 ~12"))
                .m_130946_("\n\n")
                .m_7220_(suggest("[ Open URL ]", "/airdisplay debug_url https://example.com"));
    }

    private static MutableComponent managePage() {
        // "Select by UUID" suggests a command ending in a space so the id can be typed after it.
        // "Delete selected" is also only suggested, so deleting needs a deliberate Enter.
        return heading("Management & Help\n\n")
                .m_7220_(run("[ List displays ]", "/airdisplay debug_list"))
                .m_130946_("\n\n")
                .m_7220_(suggest("[ Select by UUID ]", "/airdisplay select "))
                .m_130946_("\n\n")
                .m_7220_(suggest("[ Delete selected ]", "/airdisplay delete"))
                .m_130946_("\n\n")
                .m_7220_(run("[ Replacement book ]", "/airdisplay book"))
                .m_130946_("\n\n")
                .m_7220_(Component.m_237113_("F8: interact\nEsc: exit\n\nRecipe: Book + Stick")
                        .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static MutableComponent heading(String text) {
        return Component.m_237113_(text)
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_AQUA, ChatFormatting.BOLD});
    }

    private static MutableComponent run(String label, String command) {
        // Clicking runs the command at once. The green colour marks these buttons, as the home
        // page text says.
        return button(label, command, ClickEvent.Action.RUN_COMMAND, "Run now")
                .m_130940_(ChatFormatting.DARK_GREEN);
    }

    private static MutableComponent suggest(String label, String command) {
        // Clicking only places the command in the chat box. The blue colour matches the home
        // page's explanation.
        return button(label, command, ClickEvent.Action.SUGGEST_COMMAND, "Edit the command, then press Enter")
                .m_130940_(ChatFormatting.DARK_BLUE);
    }

    private static MutableComponent button(String label, String command, ClickEvent.Action action, String hover) {
        // Attaches the given click action and a plain-text hover tooltip to the label. Colour is
        // added afterwards by run() or suggest().
        return Component.m_237113_(label).m_130938_(style -> style
                .m_131162_(true)
                .m_131142_(new ClickEvent(action, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }
}
