// Stand-in for Minecraft 1.20.1's Vec3Argument (host: Minecraft's commands): three coordinates,
// each absolute or relative to the source with ~.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public static Vec3Argument m_120841_() { return new Vec3Argument(); }

    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().m_81371_());
    }

    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate x = coordinate(reader, start);
        expectSpace(reader, start);
        Coordinate y = coordinate(reader, start);
        expectSpace(reader, start);
        return new Coordinates(x, y, coordinate(reader, start));
    }

    private static void expectSpace(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        }
        reader.skip();
    }

    /**
     * Only absolute numbers and ~ offsets are read here; Minecraft's Vec3Argument also takes ^
     * local coordinates and adds 0.5 to whole-number absolute x and z.
     */
    private static Coordinate coordinate(StringReader reader, int start) throws CommandSyntaxException {
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) reader.skip();
        if (relative && (!reader.canRead() || reader.peek() == ' ')) return new Coordinate(true, 0);
        try {
            return new Coordinate(relative, reader.readDouble());
        } catch (CommandSyntaxException ex) {
            reader.setCursor(start);
            throw ex;
        }
    }

    record Coordinate(boolean relative, double value) {
        double resolve(double base) { return relative ? base + value : value; }
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        Vec3 resolve(Vec3 base) {
            return new Vec3(x.resolve(base.f_82479_), y.resolve(base.f_82480_), z.resolve(base.f_82481_));
        }
    }
}
