/*
 * Advances a quarry one step per scheduler run. Clearing empties one non-air block from its clear
 * list, building places one frame block, and mining redraws the arm, digs one block and moves the
 * arm to the next cell. Clearing and building switch to the next phase and call updateTimer once
 * nothing is left to do. All progress lives in the Quarry's fields, which this class reads and
 * writes directly.
 */
package me.altemex.bukkit.machines;

import java.util.Iterator;

import me.altemex.bukkit.entities.CustomBat;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.scheduler.BukkitRunnable;

public class QuarryTimer extends BukkitRunnable {
	private Quarry quarry;

	public QuarryTimer(Quarry quarry) {
		this.quarry = quarry;
	}

	@Override
	public void run() {
		// MINING has no break but falls through only to the empty default, so one phase method
		// runs per call.
		switch(quarry.phase) {
		case CLEARING:{
			clearingPhase();
			break;
		}
		case BUILDING:{
			buildPhase();
			break;
		}
		case MINING:{
			miningPhase();
		}
		default:
			break;
		}
	}
	public void clearingPhase() {
		quarry.processFuel(true);
		if(!quarry.isFueled()) return;

		// Only the first non-air block is handled per run, and processBlock sees that block before
		// it becomes air.
		for(Location loc : quarry.clearBlocks) {
			Block b = loc.getBlock();
			if(b.getType() != Material.AIR) {
				quarry.processBlock(b);
				b.setType(Material.AIR);
				return;
			}
		}

		quarry.phase = QuarryPhase.BUILDING;
		quarry.updateTimer();
	}
	public void buildPhase() {
		quarry.processFuel(true);
		if(!quarry.isFueled()) return;

		for(Location loc : quarry.frameLocations) {
			Block b = loc.getBlock();

			if(b.getType() != Quarry.FRAME_MATERIAL) {
				b.setType(Quarry.FRAME_MATERIAL);
				return;
			}
		}

		quarry.phase = QuarryPhase.MINING;
		quarry.updateTimer();
	}
	public void miningPhase() {
		// armLocation is an offset from originLocation. These copies are advanced below and
		// written back only after a block is actually mined.
		int xPos = quarry.armLocation.getBlockX();
		int yPos = quarry.armLocation.getBlockY();
		int zPos = quarry.armLocation.getBlockZ();
		int length = quarry.length;
		int width = quarry.width;
		BlockFace face = quarry.getFacing();
		Location originLocation = quarry.originLocation;

		//Cleanup

		for(Location location : quarry.armLocations) {
			// Removes the arm blocks from the last run so the arm is redrawn at its current cell
			// instead of leaving old rows behind.
			location.getBlock().setType(Material.AIR);
		}

		quarry.armLocations.clear();

		//Create an armLocation for the mining arm

		if(!Quarry.REDUCED_LAG) {
			// Entity mode keeps index 0 as the hopper head and adds frame bats until the list
			// holds abs(yPos) of them.
			if(quarry.entities.isEmpty()) {
				quarry.entities.add(new CustomBat(originLocation.clone().add(xPos + 0.5, quarry.originLocation.clone().subtract(0, -yPos, 0).getY() - 1, zPos + 0.5), Material.HOPPER));
			}

			while(quarry.entities.size() < Math.abs(yPos)) {
				quarry.entities.add(new CustomBat(originLocation.clone().add(xPos + 0.5, -(quarry.entities.size() + 1), zPos + 0.5), Quarry.FRAME_MATERIAL));
			}
		}

		// With yPos = -4, shaft segments sit at -1, -2 and -3 below the origin and the head at -4.
		// Segment bats are moved horizontally only and keep their current height.
		for(int i = 1; i < Math.abs(yPos); i++) {
			if(Quarry.REDUCED_LAG) {
				originLocation.clone().add(xPos, -i, zPos).getBlock().setType(Quarry.FRAME_MATERIAL);
				quarry.armLocations.add(originLocation.clone().add(xPos, -i, zPos));
			} else {
				Location shaftLocation = originLocation.clone().add(xPos, -i, zPos);
				quarry.entities.get(i).setPosition(shaftLocation.getX() + 0.5, quarry.entities.get(i).locY, shaftLocation.getZ() + 0.5);
			}
		}
		if(Quarry.REDUCED_LAG) {
			originLocation.clone().add(xPos, yPos, zPos).getBlock().setType(Material.HOPPER);
			quarry.armLocations.add(originLocation.clone().add(xPos, yPos, zPos));
		} else {
			Location headLocation = originLocation.clone().add(xPos, yPos - 1, zPos);

			CustomBat bat = quarry.entities.get(0);

			bat.setPosition(headLocation.getX() + 0.5, headLocation.getY(), headLocation.getZ() + 0.5);

			System.out.println(bat.locY);
		}

		//Walk through the mine

		if(face == BlockFace.EAST) {
			for(int xx = 0; xx < width - 2; xx++) {
				for(int zz = 0; zz < length - 2; zz++) {
					if(xx == xPos || zz == zPos) {
						originLocation.clone().add(xx, 0, zz).getBlock().setType(Quarry.FRAME_MATERIAL);
						quarry.armLocations.add(originLocation.clone().add(xx, 0, zz));
					}
				}
			}

			zPos += 1;

			if(zPos == length - 2) {
				zPos = 0;

				xPos += 1;
			}
			if(xPos == width - 2) {
				xPos = 0;

				yPos -= 1;
			}
		} else if(face == BlockFace.WEST) {
			for(int xx = 0; xx > -width + 2; xx--) {
				for(int zz = 0; zz > -length + 2; zz--) {
					if(xx == xPos || zz == zPos) {
						originLocation.clone().add(xx, 0, zz).getBlock().setType(Quarry.FRAME_MATERIAL);
						quarry.armLocations.add(originLocation.clone().add(xx, 0, zz));
					}
				}
			}

			zPos -= 1;

			if(zPos == -length + 2) {
				zPos = 0;

				xPos -= 1;
			}
			if(xPos == -width + 2) {
				xPos = 0;

				yPos -= 1;
			}
		} else if(face == BlockFace.NORTH) {
			for(int xx = 0; xx < width - 2; xx++) {
				for(int zz = 0; zz > -length + 2; zz--) {
					if(xx == xPos || zz == zPos) {
						originLocation.clone().add(xx, 0, zz).getBlock().setType(Quarry.FRAME_MATERIAL);
						quarry.armLocations.add(originLocation.clone().add(xx, 0, zz));
					}
				}
			}

			xPos += 1;

			if(xPos == width - 2) {
				xPos = 0;

				zPos -= 1;
			}
			if(zPos == -length + 2) {
				zPos = 0;

				yPos -= 1;
			}
		} else if(face == BlockFace.SOUTH) {
			for(int xx = 0; xx > -width + 2; xx--) {
				for(int zz = 0; zz < length - 2; zz++) {
					if(xx == xPos || zz == zPos) {
						originLocation.clone().add(xx, 0, zz).getBlock().setType(Quarry.FRAME_MATERIAL);
						quarry.armLocations.add(originLocation.clone().add(xx, 0, zz));
					}
				}
			}

			xPos -= 1;

			if(xPos == -width + 2) {
				xPos = 0;

				zPos += 1;
			}
			if(zPos == length - 2) {
				zPos = 0;

				yPos -= 1;
			}
		}

		// The tested block is one below the stored offset, which is the cell drawn this run, not
		// the one just computed.
		Block b = quarry.originLocation.clone().add(quarry.armLocation).subtract(0, 1, 0).getBlock();

		//Bedrock can't be mined
		if(b.getType() == Material.BEDROCK) {
			// Returning before the write-back keeps the arm on this cell, so every later run meets
			// the same bedrock.
			quarry.processFuel(false);
			return;
		}

		quarry.processFuel(true);

		// Unfueled runs also return before the write-back, so the same cell is retried once fuel
		// is available and no cell is skipped.
		if(!quarry.isFueled()) {
			return;
		}

		quarry.processBlock(b);

		b.setType(Material.AIR);

		quarry.armLocation.setX(xPos);
		quarry.armLocation.setY(yPos);
		quarry.armLocation.setZ(zPos);
	}
}
