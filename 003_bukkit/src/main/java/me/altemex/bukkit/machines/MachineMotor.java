/*
 * Pushes a structure of machine frames, plus the solid blocks touching it, one block in the
 * direction this dispenser-based motor faces. runMachine drives the move:
 * getConnectedMachineFrames flood-fills frames outward from the block above the motor, and the
 * private getNearBlocks overloads supply the neighbours it checks. runMachine then collects the
 * passenger blocks, checks every destination, orders the blocks with sortMachines and moves them
 * one at a time. Frames, breakers, deployers and filters are removed from the plugin's lists and
 * recreated at their new location, so the registry follows the blocks. saveMachine writes the
 * motor's location and owner to its own YAML file.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

public class MachineMotor extends Machine {

    /**
     * The block at the location must already be a dispenser, or the cast throws. One paper goes
     * into slot 4, the centre of the dispenser's 3x3 grid.
     */
    public MachineMotor(TekkitInspired _plugin, Location _location, String _owner) {
        super(_plugin, _location, _owner);
        org.bukkit.block.Dispenser dispenser = (org.bukkit.block.Dispenser) getBlock().getState();
        dispenser.getInventory().setItem(4, new ItemStack(Material.PAPER, 1));
    }

    /**
     * Reads the facing from the block's material data on each call, so the block must still be a
     * dispenser whenever this runs.
     */
    public BlockFace getFacing() {
        org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser) getBlock().getState().getData();
        return dispenser.getFacing();
    }

    /**
     * Breadth-first flood fill over registered frames that touch by faces. Each loop pass runs two
     * waves, currentBlocks then tempBlocks. previousBlocks is the visited set, and getNearBlocks
     * checks it too, so each block is added once. Because getNearBlocks also tests the block it is
     * given, the starter block is in the result only when it is itself a frame; if it is not, the
     * result is empty. Example: frames A and B, with B above A and A as the starter, give
     * currentBlocks [B, A] and a result of [B, A].
     */
    public ArrayList<Block> getConnectedMachineFrames(Block starterBlock) {
        ArrayList<Block> previousBlocks = new ArrayList<Block>();
        ArrayList<Block> currentBlocks = getNearBlocks(previousBlocks, starterBlock);
        ArrayList<Block> allBlocks = new ArrayList<Block>();
        while(!currentBlocks.isEmpty()) {
            ArrayList<Block> tempBlocks = new ArrayList<Block>();
            for(Block block : currentBlocks) {
                if(!previousBlocks.contains(block)) {
                    previousBlocks.add(block);
                    ArrayList<Block> newBlocks = getNearBlocks(previousBlocks, block);
                    tempBlocks.addAll(newBlocks);
                    allBlocks.add(block);
                }
            }
            currentBlocks.clear();
            for(Block block : tempBlocks) {
                if(!previousBlocks.contains(block)) {
                    previousBlocks.add(block);
                    ArrayList<Block> newBlocks = getNearBlocks(previousBlocks, block);
                    currentBlocks.addAll(newBlocks);
                    allBlocks.add(block);
                }
            }
        }
        return allBlocks;
    }

    /**
     * Tests the six face neighbours, and then the block itself, in the order down, up, north,
     * east, south, west, self. A block qualifies only if it has not been visited, is WOOD with
     * data 0, and MachinesUtility finds a registered frame there.
     */
    private ArrayList<Block> getNearBlocks(ArrayList<Block> previousBlocks, Block currentBlock) {
        Block blockDown = currentBlock.getRelative(BlockFace.DOWN);
        Block blockUp = currentBlock.getRelative(BlockFace.UP);
        Block blockNorth = currentBlock.getRelative(BlockFace.NORTH);
        Block blockEast = currentBlock.getRelative(BlockFace.EAST);
        Block blockSouth = currentBlock.getRelative(BlockFace.SOUTH);
        Block blockWest = currentBlock.getRelative(BlockFace.WEST);
        Block[] blocks = {blockDown, blockUp, blockNorth, blockEast, blockSouth, blockWest, currentBlock};
        ArrayList<Block> returnBlocks = new ArrayList<Block>();
        for(Block block : blocks) {
            if(!previousBlocks.contains(block)) {
                if(block.getType() == Material.WOOD && block.getData() == 0) {
                    MachineFrame frame = MachinesUtility.getMachineFrame(block, getPluginInstance());
                    if(frame != null) {
                        returnBlocks.add(block);
                    }
                }
            }
        }
        return returnBlocks;
    }

    /**
     * Returns the six face neighbours with no filtering, as a fixed-size list.
     */
    private List<Block> getNearBlocks(Block currentBlock) {
        Block blockDown = currentBlock.getRelative(BlockFace.DOWN);
        Block blockUp = currentBlock.getRelative(BlockFace.UP);
        Block blockNorth = currentBlock.getRelative(BlockFace.NORTH);
        Block blockEast = currentBlock.getRelative(BlockFace.EAST);
        Block blockSouth = currentBlock.getRelative(BlockFace.SOUTH);
        Block blockWest = currentBlock.getRelative(BlockFace.WEST);
        Block[] blocks = {blockDown, blockUp, blockNorth, blockEast, blockSouth, blockWest};
        return Arrays.asList(blocks);
    }


    /**
     * Only unregisters the motor from the plugin's motors list; the block itself is left alone.
     */
    public void removeMachine() {
        getPluginInstance().motors.remove(this);
    }

    public ArrayList<ItemStack> getDrops() {
        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        drops.add(MachinesUtility.getMotorItemStack());
        return drops;
    }

    /**
     * Passengers are gathered from the face neighbours of every frame that was found. A neighbour
     * is carried only if it is solid, is not air or wool, and MachinesUtility finds no frame,
     * motor, quarry or mining well there. The blocks list also removes duplicates where two frames
     * share a neighbour.
     */
    public void runMachine() {
        // The search starts at the block directly above the motor, so the motor itself never
        // moves.
        ArrayList<Block> allBlocks = getConnectedMachineFrames(getBlock().getRelative(BlockFace.UP));
        ArrayList<Block> blocks = new ArrayList<Block>();
        for(Block block : allBlocks) {
            List<Block> newBlocks = getNearBlocks(block);
            for(Block newBlock : newBlocks) {
                if(!blocks.contains(newBlock)) {
                    if(newBlock.getType() != Material.AIR) {
                        if(newBlock.getType().isSolid()) {
                            if(newBlock.getType() != Material.WOOL) {
                                MachineFrame f = MachinesUtility.getMachineFrame(newBlock, getPluginInstance());
                                if(f == null) {
                                    MachineMotor motor = MachinesUtility.getMachineMotor(newBlock, getPluginInstance());
                                    if(motor == null) {
                                        MachineQuarry quarry = MachinesUtility.getQuarry(newBlock, getPluginInstance());
                                        if(quarry == null) {
                                            MachineMiningWell well = MachinesUtility.getMiningWell(newBlock, getPluginInstance());
                                            if(well == null) {
                                                blocks.add(newBlock);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Passengers are added to the frames so that both the destination check and the move cover
        // them.
        allBlocks.addAll(blocks);
        boolean canRun = true;
        // Every destination must be air or part of the moving set. Any other block, a frame that
        // is not connected to the set included, cancels the whole move, so nothing moves
        // partially.
        for(Block block : allBlocks) {
            // Example: facing EAST, a frame at x=10 and one at x=11 pass this check, provided x=12
            // is air.
            Block facingBlock = block.getRelative(getFacing());
            if(facingBlock.getType() == Material.AIR || allBlocks.contains(facingBlock)) {
                // free space or part of the moving structure
            } else {
                canRun = false;
                break;
            }
        }
        // A registered frame must sit directly above the motor; without one, nothing moves.
        if(canRun) {
            Block blockAbove = getBlock().getRelative(BlockFace.UP);
            MachineFrame frame = MachinesUtility.getMachineFrame(blockAbove, getPluginInstance());
            if(frame == null) {
                canRun = false;
            }
        }
        if(canRun) {
            // Moving the front blocks first frees the cells behind them. In the example, the frame
            // at x=11 goes to x=12 first, and then the frame at x=10 goes into the now-empty x=11.
            allBlocks = sortMachines(allBlocks);
            for(Block block : allBlocks) {
                Block facingBlock = block.getRelative(getFacing());
                // A destination in the set is air by now, as the block there has moved first.
                if(facingBlock.getType() == Material.AIR) {
                    // Each machine lookup is made before anything changes. The first match wins,
                    // in this order: frame, block breaker, deployer, filter. After those come
                    // furnace, any other inventory holder, and plain blocks.
                    MachineFrame frame = MachinesUtility.getMachineFrame(block, getPluginInstance());
                    MachineBlockBreaker breaker = MachinesUtility.getBlockBreaker(block, getPluginInstance());
                    MachineDeployer deployer = MachinesUtility.getDeployer(block, getPluginInstance());
                    MachineFilter filter = MachinesUtility.getFilter(block, getPluginInstance());
                    if(frame != null) {
                        frame.removeMachine();
                        // The old frame object is unregistered, and a new one with the same owner
                        // is registered at the destination.
                        MachineFrame newFrame = new MachineFrame(getPluginInstance(), facingBlock.getLocation(), frame.getOwnerName());
                        getPluginInstance().frames.add(newFrame);
                        facingBlock.setType(block.getType());
                        facingBlock.setData(block.getData());
                        block.setType(Material.AIR);
                    } else if (breaker != null) {
                        // The contents are copied, and the source is emptied before it turns to
                        // air, so the snapshot is the only copy of the items. It is written into
                        // the new dispenser only after that block has been placed.
                        ItemStack[] contents = ((org.bukkit.block.Dispenser) block.getState()).getInventory().getContents();
                        ((org.bukkit.block.Dispenser) block.getState()).getInventory().clear();
                        breaker.removeMachine();
                        facingBlock.setType(block.getType());
                        facingBlock.setData(block.getData());
                        block.setType(Material.AIR);
                        // The new breaker is built only after the destination has become a
                        // dispenser, because its constructor is handed that location.
                        MachineBlockBreaker newBreaker = new MachineBlockBreaker(getPluginInstance(), facingBlock.getLocation(), breaker.getOwnerName());
                        getPluginInstance().blockBreakers.add(newBreaker);
                        ((org.bukkit.block.Dispenser) facingBlock.getState()).getInventory().setContents(contents);
                    } else if(deployer != null) {
                        ItemStack[] contents = ((org.bukkit.block.Dispenser) block.getState()).getInventory().getContents();
                        ((org.bukkit.block.Dispenser) block.getState()).getInventory().clear();
                        deployer.removeMachine();
                        facingBlock.setType(block.getType());
                        facingBlock.setData(block.getData());
                        block.setType(Material.AIR);
                        MachineDeployer newDeployer = new MachineDeployer(getPluginInstance(), facingBlock.getLocation(), deployer.getOwnerName());
                        getPluginInstance().deployers.add(newDeployer);
                        // Besides the dispenser contents, the deployer's own inventory value
                        // carries over to the new object.
                        newDeployer.setInventory(deployer.getInventory());
                        ((org.bukkit.block.Dispenser) facingBlock.getState()).getInventory().setContents(contents);
                    } else if(filter != null) {
                        ItemStack[] contents = ((org.bukkit.block.Dispenser) block.getState()).getInventory().getContents();
                        ((org.bukkit.block.Dispenser) block.getState()).getInventory().clear();
                        filter.removeMachine();
                        facingBlock.setType(block.getType());
                        facingBlock.setData(block.getData());
                        block.setType(Material.AIR);
                        MachineFilter newFilter = new MachineFilter(getPluginInstance(), facingBlock.getLocation(), filter.getOwnerName());
                        getPluginInstance().filters.add(newFilter);
                        // The filter's own inventory value carries over the same way as the
                        // deployer's.
                        newFilter.setInventory(filter.getInventory());
                        ((org.bukkit.block.Dispenser) facingBlock.getState()).getInventory().setContents(contents);
                    }else if(block.getState() instanceof Furnace) {
                        // Fuel, the smelting slot, the result slot, cook time, burn time and
                        // material data are all read before the source is cleared. They are
                        // written onto the new furnace after it has been placed.
                        ItemStack fuel = ((org.bukkit.block.Furnace) block.getState()).getInventory().getFuel();
                        ItemStack cooking = ((org.bukkit.block.Furnace) block.getState()).getInventory().getSmelting();
                        ItemStack result = ((org.bukkit.block.Furnace) block.getState()).getInventory().getResult();
                        short cookTime = ((org.bukkit.block.Furnace) block.getState()).getCookTime();
                        short burnTime = ((org.bukkit.block.Furnace) block.getState()).getBurnTime();
                        MaterialData data = ((org.bukkit.block.Furnace) block.getState()).getData();
                        ((org.bukkit.block.Furnace) block.getState()).getInventory().clear();
                        facingBlock.setType(block.getType());
                        facingBlock.setData(block.getData());
                        block.setType(Material.AIR);
                        ((org.bukkit.block.Furnace) facingBlock.getState()).getInventory().setFuel(fuel);
                        ((org.bukkit.block.Furnace) facingBlock.getState()).getInventory().setSmelting(cooking);
                        ((org.bukkit.block.Furnace) facingBlock.getState()).getInventory().setResult(result);
                        ((org.bukkit.block.Furnace) facingBlock.getState()).setCookTime(cookTime);
                        ((org.bukkit.block.Furnace) facingBlock.getState()).setBurnTime(burnTime);
                        ((org.bukkit.block.Furnace) facingBlock.getState()).setData(data);
                    } else if(block.getState() instanceof InventoryHolder) {
                        // Any other container moves the same way as the dispensers, with its
                        // contents saved, cleared, and then restored at the destination.
                        ItemStack[] contents = ((InventoryHolder) block.getState()).getInventory().getContents();
                        ((InventoryHolder) block.getState()).getInventory().clear();
                        facingBlock.setType(block.getType());
                        facingBlock.setData(block.getData());
                        block.setType(Material.AIR);
                        ((InventoryHolder) facingBlock.getState()).getInventory().setContents(contents);
                    } else {
                        // Blocks without an inventory keep only their type and data value.
                        facingBlock.setType(block.getType());
                        facingBlock.setData(block.getData());
                        block.setType(Material.AIR);
                    }

                }
            }
        }
    }


    // Orders blocks so the ones furthest in the moving direction (and highest) are moved first
    private ArrayList<Block> sortMachines(ArrayList<Block> blocks) {
        // North is toward decreasing Z, so an ascending Z sort puts the northernmost blocks first.
        // For example, z=-5 comes before z=-4.
        if(getFacing() == BlockFace.NORTH) {
            Comparator<Block> comparator = new Comparator<Block>() {
                public int compare(Block c1, Block c2) {
                    return c1.getLocation().getBlockZ() - c2.getLocation().getBlockZ();
                }
            };
            Collections.sort(blocks, comparator);
        } else if(getFacing() == BlockFace.SOUTH) {
            // South is toward increasing Z, so this sort is descending.
            Comparator<Block> comparator = new Comparator<Block>() {
                public int compare(Block c1, Block c2) {
                    return c2.getLocation().getBlockZ() - c1.getLocation().getBlockZ();
                }
            };
            Collections.sort(blocks, comparator);
        } else if(getFacing() == BlockFace.EAST) {
            // East is toward increasing X, so the largest X comes first.
            Comparator<Block> comparator = new Comparator<Block>() {
                public int compare(Block c1, Block c2) {
                    return c2.getLocation().getBlockX() - c1.getLocation().getBlockX();
                }
            };
            Collections.sort(blocks, comparator);
        } else if(getFacing() == BlockFace.WEST) {
            // West is toward decreasing X, so the smallest X comes first.
            Comparator<Block> comparator = new Comparator<Block>() {
                public int compare(Block c1, Block c2) {
                    return c1.getLocation().getBlockX() - c2.getLocation().getBlockX();
                }
            };
            Collections.sort(blocks, comparator);
        }
        // Collections.sort is stable, so this last pass sorts by height, highest first, and keeps
        // the horizontal order among blocks at the same Y. When facing UP or DOWN, none of the
        // horizontal sorts run, and only this height order applies.
        Comparator<Block> comparator = new Comparator<Block>() {
            public int compare(Block c1, Block c2) {
                return c2.getLocation().getBlockY() - c1.getLocation().getBlockY();
            }
        };
        Collections.sort(blocks, comparator);
        return blocks;
    }


    public void saveMachine(int id) {
        // Each motor gets its own file, machines/motors/motor-<id>.yml, under the plugin data
        // folder; createSaveFile is called on it before it is loaded.
        File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "motors" + File.separator + "motor-" + id + ".yml");
        createSaveFile(file);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("location.worldName", getWorld().getName());
        config.set("location.x", getLocation().getBlockX());
        config.set("location.y", getLocation().getBlockY());
        config.set("location.z", getLocation().getBlockZ());
        config.set("owner", getOwnerName());
        // A failed save is only printed, and the caller is not told.
        try {
            config.save(file);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
