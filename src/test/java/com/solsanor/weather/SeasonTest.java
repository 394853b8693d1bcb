package com.solsanor.weather;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.mojang.blaze3d.systems.RenderSystem;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13 and 17 as the game runs them: seasons by day, precipitation by season, the blood-moon fog. */
class SeasonTest {
    static int countTop(ServerLevel level, BlockPos center, Block block) {
        int n = 0;
        for (BlockPos column : BlockPos.betweenClosed(center.offset(-60, 0, -60), center.offset(60, 0, 60)))
            if (level.getBlockState(level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column).below()).is(block))
                n++;
        return n;
    }

    @Test
    void seasonsFollowTheDay(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        ServerLevel level = game.server.overworld();
        game.command("/time set " + (40 * 24000 + 6000));
        game.tick(5);
        assertEquals(SeasonType.SUMMER, AllSyncValue.Instance.currentSeason);
        float expected = 12f + (float) (Math.sin(2 * Math.PI * (40 + 6005 / 24000.0 - 15) / 120.0) * 25) + (float) (Math.sin(41 * 0.5) * 1.5);
        assertEquals(expected, AllSyncValue.Instance.temperature, 1e-3);
        assertTrue(game.newChatLines().stream().anyMatch(l -> l.contains("夏季")));
        assertFalse(level.getLevelData().isRaining());

        // winter: it rains, the rain is snow, it settles on the plains; a blizzard blows
        game.command("/time set " + (100 * 24000 + 6000));
        game.tick(150);
        assertEquals(SeasonType.WINTER, AllSyncValue.Instance.currentSeason);
        BlockPos pos = game.player.blockPosition();
        Biome plains = level.getBiome(pos).value();
        assertEquals(Biome.Precipitation.SNOW, plains.getPrecipitationAt(pos));
        assertTrue(level.isRaining(), "winter rain");
        assertTrue(countTop(level, pos, Blocks.SNOW) > 0, "snow " + AllSyncValue.Instance.temperature + " " + plains.shouldSnow(level, level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, pos)));
        assertEquals(Biome.Precipitation.SNOW, Minecraft.getInstance().levelRenderer.drawnPrecipitation);
        assertTrue(Minecraft.getInstance().particleEngine.requested.containsKey(ParticleTypes.SNOWFLAKE));
        // snow settles only on an empty spot it can lie on: not over a bush, not in mid-air
        BlockPos bush = new BlockPos(pos.getX() + 3, 64, pos.getZ() + 3);
        level.setBlockAndUpdate(bush, Blocks.SWEET_BERRY_BUSH.defaultBlockState());
        assertFalse(plains.shouldSnow(level, bush));
        assertFalse(plains.shouldSnow(level, bush.above(3)));
        // a colder winter day (about -14) widens the weather drawn around the camera
        game.command("/time set " + (108 * 24000 + 6000));
        game.tick(2);
        assertTrue(level.isRaining() && Minecraft.getInstance().levelRenderer.drawnWeatherRadius > 10, AllSyncValue.Instance.temperature + "");

        // a blood-moon night under a new moon: red fog, drawn closer
        AllSyncValue.Instance.nextNightMode = ModeEventType.BLOOD;
        game.command("/time set " + (100 * 24000 + 18000));
        game.tick(2);
        assertEquals(ModeEventType.BLOOD, AllSyncValue.Instance.mode);
        float[] fog = RenderSystem.getShaderFogColor();
        assertTrue(fog[0] > 0.4f && fog[1] < 0.05f && fog[2] < 0.05f);
        assertTrue(RenderSystem.getShaderFogEnd() < 12 * 16 * 0.7f);
    }
}
