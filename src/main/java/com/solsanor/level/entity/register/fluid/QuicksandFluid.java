/*
 * Defines a quicksand fluid with a source variant and a flowing variant. The abstract base links
 * the fluid to its registered source and flowing fluids, bucket item, fluid type and block, and
 * fixes the tuning constants. The nested Source and Flowing subclasses differ only in the amount
 * they report and in their m_7444_ answer. m_7444_ decides whether m_7456_ writes the block.
 * m_5804_ and m_7000_ build on inherited FlowingFluid behaviour.
 */
package com.solsanor.level.entity.register.fluid;

import com.solsanor.level.entity.register.RegisterFluidType;
import com.solsanor.level.entity.register.RegisterItem;
import com.solsanor.level.entity.register.RegisterrFluid;
import com.solsanor.level.entity.register.RgisterBlock;
import com.solsanor.level.entity.register.block.QuicksandFluidBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidType;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract, so instances come from subclasses such as the nested Source and Flowing, which share
 * every override below.
 */
public abstract class QuicksandFluid extends FlowingFluid {

    @Override
    public @NotNull Fluid m_5615_() {
        // Each call resolves the registry entry through get() when it runs, not when the class
        // loads.
        return RegisterrFluid.FLOWING_QUICK_SAND.get();
    }

    @Override
    public @NotNull Fluid m_5613_() {
        return RegisterrFluid.SOURCE_QUICK_SAND.get();
    }

    @Override
    public @NotNull Item m_6859_() {
        return RegisterItem.QUICK_SAND_BUCKET.get();
    }

    @Override
    public @NotNull FluidType getFluidType() {
        return RegisterFluidType.QUICK_SAND_TYPE.get();
    }

    @Override
    protected boolean m_5486_(@NotNull FluidState fluidState, @NotNull BlockGetter blockGetter, @NotNull BlockPos blockPos, @NotNull Fluid fluid, @NotNull Direction direction) {
        return false;
    }

    @Override
    protected boolean m_6760_(@NotNull Level level) {
        return false;
    }

    @Override
    protected void m_7456_(@NotNull LevelAccessor levelAccessor, @NotNull BlockPos blockPos, @NotNull BlockState blockState) {
        // The test uses this instance's m_7444_, not the fluid inside fluidState. A Source
        // instance always writes the block, and a Flowing instance never does, whatever state is
        // passed.
        FluidState fluidState = blockState.m_60819_();
        if (this.m_7444_(fluidState)) {
            // Writes the quicksand block's default state with flag 3, which sets bits 1 and 2.
            levelAccessor.m_7731_(blockPos, RgisterBlock.QUICK_SAND_BLOCK.get().m_49966_(), 3);
        }
    }

    @Override
    protected int m_6719_(@NotNull LevelReader levelReader) {
        // Fixed at 2 for every level; the reader argument is ignored, as it is in the other
        // constant overrides.
        return 2;
    }

    @Override
    protected int m_6713_(@NotNull LevelReader levelReader) {
        return 1;
    }

    @Override
    protected float m_6752_() {
        return 100.0F;
    }

    @Override
    public boolean m_6212_(@NotNull Fluid fluid) {
        // Treats both registered quicksand variants as the same fluid, so source and flowing match
        // each other. Any other fluid returns false.
        return fluid == RegisterrFluid.SOURCE_QUICK_SAND.get() || fluid == RegisterrFluid.FLOWING_QUICK_SAND.get();
    }

    @Override
    protected @NotNull BlockState m_5804_(@NotNull FluidState fluidState) {
        // Starts from the block's default state and sets QuicksandFluidBlock.f_54688_ to the value
        // m_76092_ derives from the fluid state. This keeps the placed block's property in step
        // with the fluid.
        return RgisterBlock.QUICK_SAND_BLOCK.get().m_49966_().m_61124_(QuicksandFluidBlock.f_54688_, m_76092_(fluidState));
    }

    /**
     * Multiplies every component of the inherited vector by 0.2, so the direction is kept and only
     * the length shrinks. For example, (1, 0, -0.5) becomes (0.2, 0, -0.1).
     */
    @Override
    public @NotNull Vec3 m_7000_(@NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull FluidState state) {
        // 流动速度减弱为原来的0.2倍
        return super.m_7000_(world, pos, state).m_82490_(0.2);
    }

    @Override
    public int m_6718_(@NotNull LevelReader level) {
        return 15;
    }

    /**
     * Reports a constant 8 and answers true for m_7444_, so m_7456_ called on this variant always
     * places the block.
     */
    public static class Source extends QuicksandFluid {
        @Override
        public int m_7430_(@NotNull FluidState fluidState) {
            return 8;
        }

        @Override
        public boolean m_7444_(@NotNull FluidState fluidState) {
            return true;
        }
    }

    /**
     * Adds the f_75948_ property to its state definition and reads it back as its amount. It
     * answers false for m_7444_.
     */
    public static class Flowing extends QuicksandFluid {
        @Override
        protected void m_7180_(StateDefinition.@NotNull Builder<Fluid, FluidState> builder) {
            // The super call comes first so that the properties the parent registers stay in the
            // definition alongside f_75948_.
            super.m_7180_(builder);
            builder.m_61104_(f_75948_);
        }

        @Override
        public int m_7430_(FluidState fluidState) {
            // The amount depends on the state's f_75948_ value, which exists only because the
            // builder override adds it.
            return fluidState.m_61143_(f_75948_);
        }

        @Override
        public boolean m_7444_(@NotNull FluidState fluidState) {
            return false;
        }
    }
}
