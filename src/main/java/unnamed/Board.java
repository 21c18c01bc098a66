/*
 * Models a stack of rows, each a SlotTable of three Animator cells, and scores removing a cell
 * from it. loadLevel fills rows from a packed level record or a full default layout. It then runs
 * accumulateOffsets, propagateBack and applyRotations from the top down, each pass reading what
 * the previous one wrote. makeMove takes a block, reruns the first two passes from that row, picks
 * the next free slot and updates counters in adjacent rows. evaluateMove and estimateCost keep the
 * largest GeometryMath.shadeIndex result over nearby rows, stopping at 27. Row 0 is the bottom and
 * depth - 1 the top.
 */
package unnamed;

public final class Board {
   /**
    * Counted at the start of each makeMove, but only while the game is not grounded; static, so
    * shared by every Board.
    */
   public static int movesMade;
   /**
    * Counted at the end of makeMove under the same grounded check as movesMade.
    */
   public static int totalMoves;
   /**
    * Shared placeholder put into slots that hold no block by reset and by level loading.
    */
   public static Animator emptyCell;
   public static Animator startCell;
   public static Animator endCell;
   /**
    * Number of rows in use; lines[depth] is read as the row above the top, so lines needs at least
    * depth + 1 entries.
    */
   public int depth;
   /**
    * Rows indexed from the bottom (0) upward; reset clears the first 55.
    */
   public SlotTable[] lines;
   /**
    * Counter of the cell last taken by makeMove, captured before any counter-4 handling sets it to
    * 0.
    */
   public int currentState;
   /**
    * Slot chosen by selectCell in the row at activeIndex, or -1 when both rows scanned are full.
    */
   public int selectedIndex;
   /**
    * Number of counter-3 cells cleared in adjacent rows by the latest makeMove.
    */
   public int movedCount;
   /**
    * Pool of cells; loadLevel and fillDefaultLines treat it as 54 entries, three per row for up to
    * 18 rows.
    */
   Animator[] cells;
   /**
    * Number of counter-3 cells to be cleared; set from the level data and raised when a counter-4
    * cell is taken.
    */
   private int pendingCount;
   public int blockedMoves = 0;
   /**
    * Running count of counter-3 cells cleared; when it matches pendingCount after a clearing move,
    * makeMove posts key 30.
    */
   public int solvedCount;
   public Animator currentCell;
   /**
    * Three-slot scratch buffer that applyRotations zeroes and fills for each row before turning it
    * into per-slot elapsed values.
    */
   public int[] offsets;
   GameScreen4 game;
   /**
    * Row that findFreeSlot scans; set through setActiveIndex so parity stays in step with it.
    */
   int activeIndex;
   int parity;
   int extraCount;
   /**
    * Three flags cleared at the end of loadLevel.
    */
   boolean[] visited;

   /**
    * Empties the first 55 rows: every slot gets emptyCell, the load and position values go to 0
    * and both limits to -1, so a later loadLevel starts from a blank stack.
    */
   public final void reset() {
      for(int index = 0; index < 55; ++index) {
         SlotTable line = this.lines[index];

         for(int slot = 0; slot < 3; ++slot) {
            line.slots[slot] = emptyCell;
         }

         line.balance = 0;
         line.centre = 0;
         line.totalWeight = 0;
         line.wobble = 0;
         line.leftLimit = -1;
         line.rightLimit = -1;
         line.tilt = 0;
         line.height = 0;
         line.filledCount = 0;
         line.pull = 0;
         line.sway = 0;
      }

      this.depth = 0;
      this.currentCell = null;
   }

   /**
    * parity is the low bit of the row index (row 6 gives 0, row 7 gives 1) and selects which
    * routeGrid counter findFreeSlot reads.
    */
   private void setActiveIndex(int index) {
      this.activeIndex = index;
      this.parity = this.activeIndex & 1;
   }

   /**
    * Removes the block at row and column, placing it at x, y, then refreshes the stack from that
    * row down and picks the next target slot. Adjacent rows lose their counter-3 marks, a
    * counter-4 block marks its own row, and key 30 is posted once every pending mark has been
    * cleared.
    */
   public final void makeMove(int row, int column, int x, int y) {
      if (!this.game.isGrounded()) {
         ++movesMade;
      }

      this.currentCell = this.lines[row].takeBlock(column);
      this.currentState = this.currentCell.counter;
      this.currentCell.setPosition(x, y);
      // accumulateOffsets must run before propagateBack, which reads the wobble values it writes;
      // only rows at and below the taken row are recomputed.
      this.accumulateOffsets(row);
      this.propagateBack(row);
      // Slot selection uses the depth as it stands after the removal.
      this.selectCell(this.game.direction);
      boolean cleared = false;
      SlotTable neighbour = this.lines[row + 1];
      // Reset per move, unlike solvedCount, which keeps accumulating.
      this.movedCount = 0;

      // check the line above and then the line below the taken block
      for(int pass = 0; pass < 2; ++pass) {
         if (pass == 1) {
            if (row == 0) {
               break;
            }

            neighbour = this.lines[row - 1];
         }

         // The column parameter is reused as the loop index here, so the taken column is no longer
         // available from this point on.
         for(column = 0; column < neighbour.slots.length; ++column) {
            if (!neighbour.slots[column].isZero() && neighbour.slots[column].counter == 3) {
               neighbour.slots[column].counter = 0;
               ++this.solvedCount;
               ++this.movedCount;
               cleared = true;
            }
         }
      }

      // A taken counter-4 block marks every occupied slot of its row not already at 3 with counter
      // 3 and adds each to pendingCount, so no slot is counted twice.
      if (this.currentCell.counter == 4) {
         for(column = 0; column < 3; ++column) {
            if (!this.lines[row].slots[column].isZero() && this.lines[row].slots[column].counter != 3) {
               this.lines[row].slots[column].counter = 3;
               ++this.pendingCount;
            }
         }

         this.currentCell.counter = 0;
      }

      // The check follows the counter-4 step, so newly marked cells raise the target first.
      // Example: with pendingCount 2, one clear (solvedCount 1) posts nothing; a later move
      // clearing the second makes 2 == 2 and posts the key.
      if (cleared && this.solvedCount == this.pendingCount && !this.game.pendingStop && !this.game.isGrounded()) {
         this.game.postKey(30);
      }

      if (!this.game.isGrounded()) {
         ++totalMoves;
      }

   }

   /**
    * Tries the top row (depth - 1) first; if it has no empty slot, falls back to row depth, the
    * row above the top.
    */
   public final void selectCell(int direction) {
      this.setActiveIndex(this.depth - 1);
      this.selectedIndex = this.findFreeSlot(direction);
      if (this.selectedIndex == -1) {
         this.setActiveIndex(this.depth);
         this.selectedIndex = this.findFreeSlot(direction);
      }

   }

   /**
    * A blocked slot scores 26 for moveType 2 and 36 otherwise; keepStanding scores every move 0.
    * Types 0 and 1 search with the slide discount off, type 2 with it on, and any other type
    * scores 0.
    */
   public final int evaluateMove(int moveType, int row, int column, int direction) {
      if (this.isBlocked(row, column)) {
         return moveType == 2 ? 26 : 36;
      } else if (this.game.keepStanding) {
         return 0;
      } else {
         switch(moveType) {
         case 0:
         case 1:
            return this.searchCostSingle(row, column, direction, false);
         case 2:
            return this.searchCostSingle(row, column, direction, true);
         default:
            return 0;
         }
      }
   }

   /**
    * Scores a removal given a shift along two axes. When one component has no whole part, the work
    * passes to searchCostSingle as direction 3, 1 or 2. Otherwise rows below are searched with
    * searchCostPair, then the force is shared over the blocks above and rows between them and the
    * taken row are searched. The largest score is returned, early once it reaches 27.
    */
   public final int estimateCost(int row, int column, int shiftZ, int shiftX) {
      if (this.isBlocked(row, column)) {
         return 36;
      } else if (this.game.keepStanding) {
         return 0;
      } else if ((shiftZ < 0 ? -shiftZ >> 16 : shiftZ >> 16) == 0) {
         return this.searchCostSingle(row, column, 3, false);
      } else {
         if ((shiftX < 0 ? -shiftX >> 16 : shiftX >> 16) == 0) {
            if (shiftZ > 0) {
               return this.searchCostSingle(row, column, 1, false);
            }

            if (shiftZ < 0) {
               return this.searchCostSingle(row, column, 2, false);
            }
         }

         // Reached only when both shifts have a non-zero whole part, so the divisions by each
         // component in searchCostPair have non-zero divisors.
         int cost = 0;
         SlotTable line = this.lines[row];
         int elapsed = line.slots[column].elapsed;
         int kind = line.slots[column].counter;
         // Force on the slot is (scale for the cell's counter + its phase) times its elapsed
         // value, both products in fixed point.
         int force = FixedMath.mul(ConfigTables.scales[kind], elapsed) + FixedMath.mul(line.slots[column].phase, elapsed);
         // Row 0 has nothing below, so the below search is skipped and cost stays 0; otherwise the
         // above search runs only when the below score is under 27.
         if (row == 0 || (cost = this.searchCostPair(row, column, 0, force, (row & 1) == 0, -shiftZ, shiftX)) < 27) {
            int blocksAbove = 0;

            for(int above = this.depth - 1; above > row; --above) {
               blocksAbove += this.lines[above].filledCount;
            }

            // The force is divided by the number of blocks in rows above the taken one (converted
            // with << 16) and scaled by a constant, giving a per-block share; each upper row's
            // load is its filledCount times this share.
            int share = FixedMath.mul(131072, FixedMath.div(force, blocksAbove << 16));
            boolean even = (row & 1) == 0;

            // Covers rows from the top down to row + 2, each searched against the rows between it
            // and the taken row. Example: row 2 with depth 6 checks row 5 against rows 4 and 3,
            // then row 4 against row 3.
            for(int above = this.depth - 1; above > row + 1; --above) {
               int lineCost = this.searchCostPair(above, column, row + 1, FixedMath.mul(this.lines[above].filledCount << 16, share), even, FixedMath.mul(shiftZ, -65536), shiftX);
               if (lineCost > cost) {
                  cost = lineCost;
               }

               if (cost >= 27) {
                  return cost;
               }
            }
         }

         return cost;
      }
   }

   /**
    * For each row from row - 1 down to bottom, finds where a line through the row's point (tilt,
    * height), sloped by the shifts, meets a limit, and clamps that point to the tilt range. It
    * then scores the distance with shadeIndex. Whether source and scanned rows share parity
    * decides which limit is used and which shift signs pick it.
    */
   private int searchCostPair(int row, int column, int bottom, int force, boolean even, int shiftZ, int shiftX) {
      int maxCost = 0;
      int pointTilt = 0;
      int pointHeight = 0;

      for(int below = row - 1; below >= bottom; --below) {
         boolean lineEven = (below & 1) == 0;
         if (even && lineEven || !even && !lineEven) {
            // Slopes whose shifted value is 0 are treated as flat; this catches non-negative
            // values below one whole unit, while a negative fraction shifts to -1 and keeps its
            // value.
            int slope = FixedMath.div(shiftX, shiftZ);
            int inverseSlope = FixedMath.div(shiftZ, shiftX);
            if (slope >> 16 == 0) {
               slope = 0;
            }

            if (inverseSlope >> 16 == 0) {
               inverseSlope = 0;
            }

            if (column == 0) {
               pointHeight = this.lines[below].leftLimit;
            } else {
               pointHeight = this.lines[below].rightLimit;
            }

            // Projects from the limit height back along the slope to get the tilt; if that passes
            // the upper bound (shiftZ > 0) or 0 (shiftZ < 0), tilt is clamped and the height
            // recomputed on the same line.
            pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
            if (shiftZ > 0 && pointTilt > 491520) {
               pointTilt = 491520;
               pointHeight = FixedMath.mul(slope, pointTilt - this.lines[below].tilt) + this.lines[below].height;
            } else if (shiftZ < 0 && pointTilt < 0) {
               pointTilt = 0;
               pointHeight = FixedMath.mul(slope, 0 - this.lines[below].tilt) + this.lines[below].height;
            }
         } else if (!even && lineEven) {
            int slope = FixedMath.div(shiftZ, -shiftX);
            int inverseSlope = FixedMath.div(-shiftX, shiftZ);
            if (slope >> 16 == 0) {
               slope = 0;
            }

            if (inverseSlope >> 16 == 0) {
               inverseSlope = 0;
            }

            if (shiftX < 0) {
               if (shiftZ > 0) {
                  pointHeight = this.lines[below].rightLimit;
                  pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
                  if (pointTilt > 491520) {
                     pointTilt = 491520;
                     pointHeight = FixedMath.mul(slope, pointTilt - this.lines[below].tilt) + this.lines[below].height;
                  }
               }

               if (shiftZ < 0) {
                  pointHeight = this.lines[below].leftLimit;
                  pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
                  if (pointTilt > 491520) {
                     pointTilt = 491520;
                     pointHeight = FixedMath.mul(slope, pointTilt - this.lines[below].tilt) + this.lines[below].height;
                  }
               }
            } else {
               if (shiftZ > 0) {
                  pointHeight = this.lines[below].rightLimit;
                  pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
                  if (pointTilt < 0) {
                     pointTilt = 0;
                     pointHeight = FixedMath.mul(slope, 0 - this.lines[below].tilt) + this.lines[below].height;
                  }
               }

               if (shiftZ < 0) {
                  pointHeight = this.lines[below].leftLimit;
                  pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
                  if (pointTilt < 0) {
                     pointTilt = 0;
                     pointHeight = FixedMath.mul(slope, 0 - this.lines[below].tilt) + this.lines[below].height;
                  }
               }
            }
         } else if (even && !lineEven) {
            int slope = FixedMath.div(-shiftZ, shiftX);
            int inverseSlope = FixedMath.div(shiftX, -shiftZ);
            if (slope >> 16 == 0) {
               slope = 0;
            }

            if (inverseSlope >> 16 == 0) {
               inverseSlope = 0;
            }

            if (shiftX < 0) {
               if (shiftZ < 0) {
                  pointHeight = this.lines[below].rightLimit;
                  pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
                  if (pointTilt < 0) {
                     pointTilt = 0;
                     pointHeight = FixedMath.mul(slope, 0 - this.lines[below].tilt) + this.lines[below].height;
                  }
               }

               if (shiftZ > 0) {
                  pointHeight = this.lines[below].leftLimit;
                  pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
                  if (pointTilt < 0) {
                     pointTilt = 0;
                     pointHeight = FixedMath.mul(slope, 0 - this.lines[below].tilt) + this.lines[below].height;
                  }
               }
            } else {
               if (shiftZ < 0) {
                  pointHeight = this.lines[below].rightLimit;
                  pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
                  if (pointTilt > 491520) {
                     pointTilt = 491520;
                     pointHeight = FixedMath.mul(slope, pointTilt - this.lines[below].tilt) + this.lines[below].height;
                  }
               }

               if (shiftZ > 0) {
                  pointHeight = this.lines[below].leftLimit;
                  pointTilt = FixedMath.mul(pointHeight - this.lines[below].height, inverseSlope) + this.lines[below].tilt;
                  if (pointTilt > 491520) {
                     pointTilt = 491520;
                     pointHeight = FixedMath.mul(slope, pointTilt - this.lines[below].tilt) + this.lines[below].height;
                  }
               }
            }
         }

         // distance from the line's balance point to the computed contact point
         int distance = FixedMath.sqrt(FixedMath.mul(pointTilt - this.lines[below].tilt, pointTilt - this.lines[below].tilt) + FixedMath.mul(pointHeight - this.lines[below].height, pointHeight - this.lines[below].height));
         // wobble includes this row's own weight, so subtracting totalWeight leaves the weight of
         // the rows above it.
         int lineCost = GeometryMath.shadeIndex(force, this.lines[below].wobble - this.lines[below].totalWeight, row, below, distance);
         if (lineCost > maxCost) {
            maxCost = lineCost;
         }

         // Scores at or above 27 end the scan; the callers return such a value at once as well.
         if (maxCost >= 27) {
            return maxCost;
         }
      }

      return maxCost;
   }

   /**
    * Single-direction counterpart of estimateCost: scores rows below the taken row, then shares
    * the force over the blocks above and scores rows between each upper row and the taken row.
    * With slide set, every score is cut to 70% before comparing.
    */
   private int searchCostSingle(int row, int column, int direction, boolean slide) {
      int cost = 0;
      SlotTable line = this.lines[row];
      // The middle slot in direction 3 is scored directly: 0 when its row is full, 27 otherwise,
      // with no search.
      if (column == 1 && direction == 3) {
         return this.lines[row].filledCount == 3 ? 0 : 27;
      } else {
         int elapsed = line.slots[column].elapsed;
         int kind = line.slots[column].counter;
         int force = FixedMath.mul(ConfigTables.scales[kind], elapsed) + FixedMath.mul(line.slots[column].phase, elapsed);
         if (row != 0) {
            cost = this.searchCostLine(row, column, 0, force, (row & 1) == 0, direction);
            // slide moves are weighted down to 70%
            if (slide) {
               // Integer arithmetic truncates: a raw 38 becomes 26, so a slide can fall under the
               // 27 cut-off and the search continues.
               cost = cost * 70 / 100;
            }

            if (cost >= 27) {
               return cost;
            }
         }

         // Counts blocks in every row above the taken one; the share below divides the force by
         // this count.
         int blocksAbove = 0;

         for(int above = this.depth - 1; above > row; --above) {
            blocksAbove += this.lines[above].filledCount;
         }

         int share = FixedMath.mul(131072, FixedMath.div(force, blocksAbove << 16));
         boolean even = (row & 1) == 0;

         for(int above = this.depth - 1; above > row + 1; --above) {
            int lineCost = this.searchCostLine(above, column, row + 1, FixedMath.mul(this.lines[above].filledCount << 16, share), even, direction);
            if (slide) {
               lineCost = lineCost * 70 / 100;
            }

            if (lineCost > cost) {
               cost = lineCost;
            }

            if (cost >= 27) {
               return cost;
            }
         }

         return cost;
      }
   }

   /**
    * Straight-direction counterpart of searchCostPair. For each row from row - 1 down to bottom,
    * the margin is the gap between the row's point and a bound, chosen by direction, column and
    * whether the two rows share parity. A direction outside 1 to 3, or column 1 with direction 3,
    * leaves margin at its previous value (0 for the first row).
    */
   private int searchCostLine(int row, int column, int bottom, int force, boolean even, int direction) {
      int maxCost = 0;
      int margin = 0;

      for(int below = row - 1; below >= bottom; --below) {
         boolean lineEven = (below & 1) == 0;
         // Same parity: directions 1 and 2 measure tilt against its upper bound and against 0;
         // direction 3 measures height against the limit on the column's side.
         if (even && lineEven || !even && !lineEven) {
            if (direction == 1) {
               margin = 491520 - this.lines[below].tilt;
            }

            if (direction == 2) {
               margin = this.lines[below].tilt;
            }

            if (direction == 3) {
               if (column == 0) {
                  margin = this.lines[below].height - this.lines[below].leftLimit;
               } else if (column == 2) {
                  margin = this.lines[below].rightLimit - this.lines[below].height;
               }
            }
         } else if (!even && lineEven) {
            if (direction == 1) {
               margin = this.lines[below].rightLimit - this.lines[below].height;
            }

            if (direction == 2) {
               margin = this.lines[below].height - this.lines[below].leftLimit;
            }

            if (direction == 3) {
               if (column == 0) {
                  margin = 491520 - this.lines[below].tilt;
               } else if (column == 2) {
                  margin = this.lines[below].tilt;
               }
            }
         } else if (even && !lineEven) {
            if (direction == 1) {
               margin = this.lines[below].height - this.lines[below].leftLimit;
            }

            if (direction == 2) {
               margin = this.lines[below].rightLimit - this.lines[below].height;
            }

            if (direction == 3) {
               if (column == 0) {
                  margin = this.lines[below].tilt;
               } else if (column == 2) {
                  margin = 491520 - this.lines[below].tilt;
               }
            }
         }

         // Score for this row from the force, the weight above it, both row indices and the
         // margin; the largest over all rows is kept.
         int lineCost = GeometryMath.shadeIndex(force, this.lines[below].wobble - this.lines[below].totalWeight, row, below, margin);
         if (lineCost > maxCost) {
            maxCost = lineCost;
         }

         if (maxCost >= 27) {
            return maxCost;
         }
      }

      return maxCost;
   }

   /**
    * Levels 0 and 20 get a full default stack of 14 or 18 rows and lane settings from a 3-byte
    * trial record; other levels read a 66-byte record from the pack for the current environment.
    * Both paths end by recomputing the stack from the top row.
    */
   public final void loadLevel(int level) {
      if (level != 0 && level != 20) {
         for(int index = 0; index < 54; ++index) {
            this.cells[index].reset();
            this.cells[index].setFrame(GameScreen.envBlockMap[this.game.envIndex], false, false);
         }

         this.pendingCount = 0;
         // Rebases the level within its pack, six levels per environment value. Example:
         // environment value 1 and level 8 give 8 - 1 - 6 = 1, so the record starts at byte 66.
         level = level - 1 - GameScreen.envBlockMap[this.game.envIndex] * 6;
         byte[] pack = ResourceUtil.readBytes("/pack" + (GameScreen.envBlockMap[this.game.envIndex] + 1));
         // each level record is 66 bytes: 54 cell bytes followed by the line count and lane settings
         this.depth = pack[level * 66 + 54];
         // Cells are handed out in order only for filled slots, so the used cells stay packed at
         // the front of the pool.
         int cellIndex = 0;

         for(int row = 0; row < this.depth; ++row) {
            for(int slot = 0; slot < 3; ++slot) {
               byte kind;
               // 10 marks an empty slot
               if ((kind = pack[level * 66 + row * 3 + slot]) != 10) {
                  this.cells[cellIndex].counter = kind;
                  // Kind 1 gets a fixed phase, kind 2 a random whole-number phase, every other
                  // kind 0.
                  if (kind == 1) {
                     this.cells[cellIndex].phase = 6553;
                  } else if (kind == 2) {
                     this.cells[cellIndex].phase = GameCanvas2.randomInt(1) << 16;
                  } else {
                     this.cells[cellIndex].phase = 0;
                  }

                  // Kind 3 cells are the ones makeMove later clears, so each adds to pendingCount.
                  if (kind == 3) {
                     ++this.pendingCount;
                  }

                  this.lines[row].placeBlock(this.cells[cellIndex++], slot);
               } else {
                  this.lines[row].placeBlock(emptyCell, slot);
               }
            }

            // updateBalance runs once all three slots of the row are placed.
            this.lines[row].updateBalance();
         }

         // Bytes after the row count set lane 1's counts and slots.
         this.game.lanes[1].lineCount = pack[level * 66 + 54 + 1];
         this.game.lanes[1].dropCount = pack[level * 66 + 54 + 2];
         // limitA is the stored byte minus 2 plus GameCanvas2.randomInt(5), so it can differ from
         // one load to the next.
         this.game.lanes[1].limitA = pack[level * 66 + 54 + 3] - 2 + GameCanvas2.randomInt(5);
         this.game.lanes[1].setSlot(2, pack[level * 66 + 54 + 4 + 1]);
         this.game.lanes[1].setSlot(1, pack[level * 66 + 54 + 6]);
         this.game.lanes[1].setSlot(7, pack[level * 66 + 54 + 8]);
         this.game.lanes[1].setSlot(4, pack[level * 66 + 54 + 8 + 1]);
         this.game.lanes[1].setSlot(5, pack[level * 66 + 54 + 10]);
         this.game.lanes[1].setSlot(6, pack[level * 66 + 54 + 10 + 1]);
      } else {
         this.depth = 14;
         if (level == 20) {
            this.depth = 18;
         }

         this.fillDefaultLines();
         byte[] trialPack = ResourceUtil.readBytes("/qppack");
         // The trial record is picked by game.level, not by the level argument, at three bytes per
         // record.
         this.game.lanes[1].lineCount = trialPack[this.game.level * 3];
         this.game.lanes[1].dropCount = trialPack[this.game.level * 3 + 1];
         this.game.lanes[1].limitA = trialPack[this.game.level * 3 + 2] - 2 + GameCanvas2.randomInt(5);
      }

      // Order matters: wobble sums first, then tilt and height use them, then applyRotations reads
      // both from the rows above.
      this.accumulateOffsets(this.depth - 1);
      this.propagateBack(this.depth - 1);
      this.applyRotations(this.depth - 1);

      for(int i = 0; i < 3; ++i) {
         this.visited[i] = false;
      }

   }

   /**
    * Works from top down to row 0, blending each row with the row above it. tilt is the weighted
    * mix of baseLoad and the above row's height; height is the mix of balance and the above row's
    * tilt. The weights are totalWeight and the above row's wobble, so wobble must already be set
    * by accumulateOffsets.
    */
   public final void propagateBack(int top) {
      SlotTable above = this.lines[top + 1];
      // For the top row the row above is zeroed, so when that row's wobble is 0 the top row's tilt
      // equals its baseLoad and its height equals its balance.
      if (top == this.depth - 1) {
         above.tilt = above.height = 0;
      }

      for(int row = top; row >= 0; --row) {
         int aboveTilt = above.tilt;
         int aboveHeight = above.height;
         int aboveWeight = above.wobble;
         SlotTable line = this.lines[row];
         int base = line.baseLoad;
         int balance = line.balance;
         int weight = line.totalWeight;
         line.tilt = FixedMath.div(FixedMath.mul(weight, base) + FixedMath.mul(aboveWeight, aboveHeight), weight + aboveWeight);
         line.height = FixedMath.div(FixedMath.mul(weight, balance) + FixedMath.mul(aboveWeight, aboveTilt), weight + aboveWeight);
         above = line;
      }

   }

   /**
    * Walks from the top down, requiring each row's tilt to lie between leftLimit and rightLimit of
    * the row below; the first row outside gives false. keepStanding, or a single-row stack, gives
    * true.
    */
   public final boolean checkBounds() {
      if (this.game.keepStanding) {
         return true;
      } else {
         SlotTable above = this.lines[this.depth - 1];

         for(int row = this.depth - 2; row >= 0; --row) {
            int tilt = above.tilt;
            SlotTable line = this.lines[row];
            if (tilt < line.leftLimit || tilt > line.rightLimit) {
               return false;
            }

            above = line;
         }

         return true;
      }
   }

   /**
    * A block in the second-highest row may be taken only when the top row is full; otherwise any
    * non-empty slot qualifies.
    */
   public final boolean canTakeBlock(int row, int column) {
      if (row == this.depth - 2 && this.lines[row + 1].filledCount != 3) {
         return false;
      } else {
         return !this.lines[row].slots[column].isZero();
      }
   }

   /**
    * Occupancy here uses level != 0. Not blocked only when the middle slot is filled and either
    * the column is a side one or both sides are filled; an empty middle blocks every column.
    */
   private boolean isBlocked(int row, int column) {
      SlotTable line;
      boolean left = (line = this.lines[row]).slots[0].level != 0;
      boolean middle = line.slots[1].level != 0;
      boolean right = line.slots[2].level != 0;
      return !(middle && (column != 1 || left && right));
   }

   /**
    * Starting from the wobble of the row above top, adds each row's totalWeight going down, so
    * each row's wobble is the weight of itself and every row above. Example: weights 3, 2, 1 from
    * the top with 0 above give wobble 3, 5, 6.
    */
   final void accumulateOffsets(int top) {
      SlotTable above = this.lines[top + 1];
      int weight = above.wobble;

      for(int row = top; row >= 0; --row) {
         SlotTable line = this.lines[row];
         weight += line.totalWeight;
         line.wobble = weight;
      }

   }

   /**
    * For each row from top down, spreads the load of a row above across the three slots with
    * GeometryMath and stores each slot's share, times the environment threshold, as its elapsed
    * value, which the cost searches read when computing force.
    */
   final void applyRotations(int top) {
      for(int row = top; row >= 0; --row) {
         SlotTable line;
         // The row consulted is lines[capacity + 1], taken from the row's capacity field rather
         // than from row + 1.
         int index = (line = this.lines[row]).capacity;
         boolean left = line.slots[0].level != 0;
         boolean middle = line.slots[1].level != 0;
         boolean right = line.slots[2].level != 0;
         int centre = line.centre;
         SlotTable above;
         // When that row is empty, the slots keep their previous elapsed values.
         if ((above = this.lines[index + 1]).filledCount != 0) {
            this.offsets[0] = this.offsets[1] = this.offsets[2] = 0;
            int aboveTilt = above.tilt;
            int aboveWeight = above.wobble;
            int aboveCount = above.filledCount;
            int[] spread = this.offsets;
            if (left && middle && right) {
               GeometryMath.fillSpread(aboveCount, 3, aboveTilt, aboveWeight, centre, spread);
            } else if (left && !middle && right) {
               GeometryMath.fillSpread(aboveCount, 2, aboveTilt, aboveWeight, centre, spread);
            } else if (left && middle && !right || !left && middle && right) {
               int base = GeometryMath.scaledProduct(2, aboveCount, aboveWeight);
               int offset = FixedMath.div(GeometryMath.combineOffset(aboveTilt - centre, 2, aboveCount, aboveWeight), 2 << 16);
               int scale = FixedMath.mul(163840, FixedMath.mul(aboveCount << 16, 163840));
               spread[0] = FixedMath.mul(base - offset, scale);
               spread[1] = FixedMath.mul(base + offset, scale);
               // with the left slot empty the pair sits in the middle and right slots
               if (!left) {
                  spread[2] = spread[0];
                  spread[0] = 0;
               }
            } else if (!left && middle && !right) {
               GeometryMath.fillSpread(aboveCount, 1, aboveTilt, aboveWeight, centre, spread);
            }

            // Patterns not handled above, a single side block or an empty row, leave all three
            // offsets 0, so every elapsed value becomes 0.
            if (this.offsets != null) {
               for(int slot = 0; slot < this.offsets.length; ++slot) {
                  line.slots[slot].elapsed = FixedMath.mul(ConfigTables.thresholds[GameScreen.envBlockMap[this.game.envIndex]], this.offsets[slot]);
               }
            }
         }
      }

   }

   /**
    * Empty (level 0) or counter-3 slots never slide. Otherwise, unless support is ignored, a
    * middle block needs both side blocks and a side block needs the middle one.
    */
   public final boolean canSlide(int row, int column, boolean ignoreSupport) {
      SlotTable line;
      if ((line = this.lines[row]).slots[column].level == 0 || line.slots[column].counter == 3) {
         return false;
      } else if (ignoreSupport) {
         return true;
      } else {
         boolean left = line.slots[0].level != 0;
         boolean middle = line.slots[1].level != 0;
         boolean right = line.slots[2].level != 0;
         return column == 1 && left && right || column != 1 && middle;
      }
   }

   /**
    * Returns the cell at game.row and game.column, which may be emptyCell.
    */
   public final Animator getCurrentCell() {
      return this.lines[this.game.row].slots[this.game.column];
   }

   /**
    * Returns the first empty slot (isZero) in the row at activeIndex. The scan runs left to right
    * unless the routeGrid counter for parity, its isAbove flag and the direction call for right to
    * left; -1 when no slot is empty.
    */
   private int findFreeSlot(int direction) {
      Sprite grid = this.game.routeGrid;
      int frame = grid.counters[this.parity];
      boolean above = this.game.routeGrid.isAbove(this.parity);
      int forward = 1;
      int slot = 0;
      // some directions scan the slots from right to left
      if (above && (frame == 3 && direction == 2 || frame == 11 && direction == 5) || !above && (frame == 3 && direction == 5 || frame == 11 && direction == 2)) {
         slot = 2;
         forward = 0;
      }

      int found = -1;
      SlotTable line = this.lines[this.activeIndex];

      while(slot > -1 && slot < 3) {
         if (line.slots[slot].isZero()) {
            found = slot;
            break;
         }

         slot += forward != 0 ? 1 : -1;
      }

      return found;
   }

   /**
    * Fills rows 0 to depth - 1 with three counter-0 cells each, taken from cells at row * 3 +
    * slot; depth 18 uses all 54 cells.
    */
   private void fillDefaultLines() {
      for(int row = 0; row < this.depth; ++row) {
         for(int slot = 0; slot < 3; ++slot) {
            this.cells[row * 3 + slot].counter = 0;
            this.cells[row * 3 + slot].setFrame(GameScreen.envBlockMap[this.game.envIndex], false, false);
            this.lines[row].placeBlock(this.cells[row * 3 + slot], slot);
         }

         this.lines[row].updateBalance();
      }

   }
}
