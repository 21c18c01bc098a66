package unnamed;

public final class Board {
   public static int movesMade;
   public static int totalMoves;
   public static Animator emptyCell;
   public static Animator startCell;
   public static Animator endCell;
   public int depth;
   public SlotTable[] lines;
   public int currentState;
   public int selectedIndex;
   public int movedCount;
   Animator[] cells;
   private int pendingCount;
   public int blockedMoves = 0;
   public int solvedCount;
   public Animator currentCell;
   public int[] offsets;
   GameScreen4 game;
   int activeIndex;
   int parity;
   int extraCount;
   boolean[] visited;

   public final void reset() {
      for(int var2 = 0; var2 < 55; ++var2) {
         SlotTable var1 = this.lines[var2];

         for(int var3 = 0; var3 < 3; ++var3) {
            var1.slots[var3] = emptyCell;
         }

         var1.balance = 0;
         var1.centre = 0;
         var1.totalWeight = 0;
         var1.wobble = 0;
         var1.leftLimit = -1;
         var1.rightLimit = -1;
         var1.tilt = 0;
         var1.height = 0;
         var1.filledCount = 0;
         var1.pull = 0;
         var1.sway = 0;
      }

      this.depth = 0;
      this.currentCell = null;
   }

   private void setActiveIndex(int var1) {
      this.activeIndex = var1;
      this.parity = this.activeIndex & 1;
   }

   public final void makeMove(int var1, int var2, int var3, int var4) {
      if (!this.game.isGrounded()) {
         ++movesMade;
      }

      this.currentCell = this.lines[var1].takeBlock(var2);
      this.currentState = this.currentCell.counter;
      this.currentCell.setPosition(var3, var4);
      this.accumulateOffsets(var1);
      this.propagateBack(var1);
      this.selectCell(this.game.direction);
      boolean var5 = false;
      SlotTable var7 = this.lines[var1 + 1];
      this.movedCount = 0;

      // check the line above and then the line below the taken block
      for(int var6 = 0; var6 < 2; ++var6) {
         if (var6 == 1) {
            if (var1 == 0) {
               break;
            }

            var7 = this.lines[var1 - 1];
         }

         for(var2 = 0; var2 < var7.slots.length; ++var2) {
            if (!var7.slots[var2].isZero() && var7.slots[var2].counter == 3) {
               var7.slots[var2].counter = 0;
               ++this.solvedCount;
               ++this.movedCount;
               var5 = true;
            }
         }
      }

      if (this.currentCell.counter == 4) {
         for(var2 = 0; var2 < 3; ++var2) {
            if (!this.lines[var1].slots[var2].isZero() && this.lines[var1].slots[var2].counter != 3) {
               this.lines[var1].slots[var2].counter = 3;
               ++this.pendingCount;
            }
         }

         this.currentCell.counter = 0;
      }

      if (var5 && this.solvedCount == this.pendingCount && !this.game.pendingStop && !this.game.isGrounded()) {
         this.game.postKey(30);
      }

      if (!this.game.isGrounded()) {
         ++totalMoves;
      }

   }

   public final void selectCell(int var1) {
      this.setActiveIndex(this.depth - 1);
      this.selectedIndex = this.findFreeSlot(var1);
      if (this.selectedIndex == -1) {
         this.setActiveIndex(this.depth);
         this.selectedIndex = this.findFreeSlot(var1);
      }

   }

   public final int evaluateMove(int var1, int var2, int var3, int var4) {
      if (this.isBlocked(var2, var3)) {
         return var1 == 2 ? 26 : 36;
      } else if (this.game.dirty) {
         return 0;
      } else {
         switch(var1) {
         case 0:
         case 1:
            return this.searchCostSingle(var2, var3, var4, false);
         case 2:
            return this.searchCostSingle(var2, var3, var4, true);
         default:
            return 0;
         }
      }
   }

   public final int estimateCost(int var1, int var2, int var3, int var4) {
      if (this.isBlocked(var1, var2)) {
         return 36;
      } else if (this.game.dirty) {
         return 0;
      } else if ((var3 < 0 ? -var3 >> 16 : var3 >> 16) == 0) {
         return this.searchCostSingle(var1, var2, 3, false);
      } else {
         if ((var4 < 0 ? -var4 >> 16 : var4 >> 16) == 0) {
            if (var3 > 0) {
               return this.searchCostSingle(var1, var2, 1, false);
            }

            if (var3 < 0) {
               return this.searchCostSingle(var1, var2, 2, false);
            }
         }

         int var5 = 0;
         SlotTable var6 = this.lines[var1];
         int var7 = var6.slots[var2].elapsed;
         int var8 = var6.slots[var2].counter;
         int var9 = FixedMath.mul(ConfigTables.scales[var8], var7) + FixedMath.mul(var6.slots[var2].phase, var7);
         if (var1 == 0 || (var5 = this.searchCostPair(var1, var2, 0, var9, (var1 & 1) == 0, -var3, var4)) < 27) {
            int var10 = 0;

            for(int var11 = this.depth - 1; var11 > var1; --var11) {
               var10 += this.lines[var11].filledCount;
            }

            int var12 = FixedMath.mul(131072, FixedMath.div(var9, var10 << 16));
            boolean var13 = (var1 & 1) == 0;

            for(int var11 = this.depth - 1; var11 > var1 + 1; --var11) {
               int var14 = this.searchCostPair(var11, var2, var1 + 1, FixedMath.mul(this.lines[var11].filledCount << 16, var12), var13, FixedMath.mul(var3, -65536), var4);
               if (var14 > var5) {
                  var5 = var14;
               }

               if (var5 >= 27) {
                  return var5;
               }
            }
         }

         return var5;
      }
   }

   private int searchCostPair(int var1, int var2, int var3, int var4, boolean var5, int var6, int var7) {
      int var8 = 0;
      int var9 = 0;
      int var10 = 0;

      for(int var11 = var1 - 1; var11 >= var3; --var11) {
         boolean var12 = (var11 & 1) == 0;
         if (var5 && var12 || !var5 && !var12) {
            int var13 = FixedMath.div(var7, var6);
            int var14 = FixedMath.div(var6, var7);
            if (var13 >> 16 == 0) {
               var13 = 0;
            }

            if (var14 >> 16 == 0) {
               var14 = 0;
            }

            if (var2 == 0) {
               var10 = this.lines[var11].leftLimit;
            } else {
               var10 = this.lines[var11].rightLimit;
            }

            var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
            if (var6 > 0 && var9 > 491520) {
               var9 = 491520;
               var10 = FixedMath.mul(var13, var9 - this.lines[var11].tilt) + this.lines[var11].height;
            } else if (var6 < 0 && var9 < 0) {
               var9 = 0;
               var10 = FixedMath.mul(var13, 0 - this.lines[var11].tilt) + this.lines[var11].height;
            }
         } else if (!var5 && var12) {
            int var13 = FixedMath.div(var6, -var7);
            int var14 = FixedMath.div(-var7, var6);
            if (var13 >> 16 == 0) {
               var13 = 0;
            }

            if (var14 >> 16 == 0) {
               var14 = 0;
            }

            if (var7 < 0) {
               if (var6 > 0) {
                  var10 = this.lines[var11].rightLimit;
                  var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
                  if (var9 > 491520) {
                     var9 = 491520;
                     var10 = FixedMath.mul(var13, var9 - this.lines[var11].tilt) + this.lines[var11].height;
                  }
               }

               if (var6 < 0) {
                  var10 = this.lines[var11].leftLimit;
                  var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
                  if (var9 > 491520) {
                     var9 = 491520;
                     var10 = FixedMath.mul(var13, var9 - this.lines[var11].tilt) + this.lines[var11].height;
                  }
               }
            } else {
               if (var6 > 0) {
                  var10 = this.lines[var11].rightLimit;
                  var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
                  if (var9 < 0) {
                     var9 = 0;
                     var10 = FixedMath.mul(var13, 0 - this.lines[var11].tilt) + this.lines[var11].height;
                  }
               }

               if (var6 < 0) {
                  var10 = this.lines[var11].leftLimit;
                  var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
                  if (var9 < 0) {
                     var9 = 0;
                     var10 = FixedMath.mul(var13, 0 - this.lines[var11].tilt) + this.lines[var11].height;
                  }
               }
            }
         } else if (var5 && !var12) {
            int var13 = FixedMath.div(-var6, var7);
            int var14 = FixedMath.div(var7, -var6);
            if (var13 >> 16 == 0) {
               var13 = 0;
            }

            if (var14 >> 16 == 0) {
               var14 = 0;
            }

            if (var7 < 0) {
               if (var6 < 0) {
                  var10 = this.lines[var11].rightLimit;
                  var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
                  if (var9 < 0) {
                     var9 = 0;
                     var10 = FixedMath.mul(var13, 0 - this.lines[var11].tilt) + this.lines[var11].height;
                  }
               }

               if (var6 > 0) {
                  var10 = this.lines[var11].leftLimit;
                  var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
                  if (var9 < 0) {
                     var9 = 0;
                     var10 = FixedMath.mul(var13, 0 - this.lines[var11].tilt) + this.lines[var11].height;
                  }
               }
            } else {
               if (var6 < 0) {
                  var10 = this.lines[var11].rightLimit;
                  var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
                  if (var9 > 491520) {
                     var9 = 491520;
                     var10 = FixedMath.mul(var13, var9 - this.lines[var11].tilt) + this.lines[var11].height;
                  }
               }

               if (var6 > 0) {
                  var10 = this.lines[var11].leftLimit;
                  var9 = FixedMath.mul(var10 - this.lines[var11].height, var14) + this.lines[var11].tilt;
                  if (var9 > 491520) {
                     var9 = 491520;
                     var10 = FixedMath.mul(var13, var9 - this.lines[var11].tilt) + this.lines[var11].height;
                  }
               }
            }
         }

         // distance from the line's balance point to the computed contact point
         int var15 = FixedMath.sqrt(FixedMath.mul(var9 - this.lines[var11].tilt, var9 - this.lines[var11].tilt) + FixedMath.mul(var10 - this.lines[var11].height, var10 - this.lines[var11].height));
         int var16 = GeometryMath.shadeIndex(var4, this.lines[var11].wobble - this.lines[var11].totalWeight, var1, var11, var15);
         if (var16 > var8) {
            var8 = var16;
         }

         if (var8 >= 27) {
            return var8;
         }
      }

      return var8;
   }

   private int searchCostSingle(int var1, int var2, int var3, boolean var4) {
      int var6 = 0;
      SlotTable var5 = this.lines[var1];
      if (var2 == 1 && var3 == 3) {
         return this.lines[var1].filledCount == 3 ? 0 : 27;
      } else {
         int var7 = var5.slots[var2].elapsed;
         int var8 = var5.slots[var2].counter;
         int var9 = FixedMath.mul(ConfigTables.scales[var8], var7) + FixedMath.mul(var5.slots[var2].phase, var7);
         if (var1 != 0) {
            var6 = this.searchCostLine(var1, var2, 0, var9, (var1 & 1) == 0, var3);
            // slide moves are weighted down to 70%
            if (var4) {
               var6 = var6 * 70 / 100;
            }

            if (var6 >= 27) {
               return var6;
            }
         }

         int var10 = 0;

         for(int var11 = this.depth - 1; var11 > var1; --var11) {
            var10 += this.lines[var11].filledCount;
         }

         int var12 = FixedMath.mul(131072, FixedMath.div(var9, var10 << 16));
         boolean var13 = (var1 & 1) == 0;

         for(int var11 = this.depth - 1; var11 > var1 + 1; --var11) {
            int var14 = this.searchCostLine(var11, var2, var1 + 1, FixedMath.mul(this.lines[var11].filledCount << 16, var12), var13, var3);
            if (var4) {
               var14 = var14 * 70 / 100;
            }

            if (var14 > var6) {
               var6 = var14;
            }

            if (var6 >= 27) {
               return var6;
            }
         }

         return var6;
      }
   }

   private int searchCostLine(int var1, int var2, int var3, int var4, boolean var5, int var6) {
      int var7 = 0;
      int var8 = 0;

      for(int var9 = var1 - 1; var9 >= var3; --var9) {
         boolean var10 = (var9 & 1) == 0;
         if (var5 && var10 || !var5 && !var10) {
            if (var6 == 1) {
               var8 = 491520 - this.lines[var9].tilt;
            }

            if (var6 == 2) {
               var8 = this.lines[var9].tilt;
            }

            if (var6 == 3) {
               if (var2 == 0) {
                  var8 = this.lines[var9].height - this.lines[var9].leftLimit;
               } else if (var2 == 2) {
                  var8 = this.lines[var9].rightLimit - this.lines[var9].height;
               }
            }
         } else if (!var5 && var10) {
            if (var6 == 1) {
               var8 = this.lines[var9].rightLimit - this.lines[var9].height;
            }

            if (var6 == 2) {
               var8 = this.lines[var9].height - this.lines[var9].leftLimit;
            }

            if (var6 == 3) {
               if (var2 == 0) {
                  var8 = 491520 - this.lines[var9].tilt;
               } else if (var2 == 2) {
                  var8 = this.lines[var9].tilt;
               }
            }
         } else if (var5 && !var10) {
            if (var6 == 1) {
               var8 = this.lines[var9].height - this.lines[var9].leftLimit;
            }

            if (var6 == 2) {
               var8 = this.lines[var9].rightLimit - this.lines[var9].height;
            }

            if (var6 == 3) {
               if (var2 == 0) {
                  var8 = this.lines[var9].tilt;
               } else if (var2 == 2) {
                  var8 = 491520 - this.lines[var9].tilt;
               }
            }
         }

         int var11 = GeometryMath.shadeIndex(var4, this.lines[var9].wobble - this.lines[var9].totalWeight, var1, var9, var8);
         if (var11 > var7) {
            var7 = var11;
         }

         if (var7 >= 27) {
            return var7;
         }
      }

      return var7;
   }

   public final void loadLevel(int var1) {
      if (var1 != 0 && var1 != 20) {
         for(int var2 = 0; var2 < 54; ++var2) {
            this.cells[var2].reset();
            this.cells[var2].setFrame(GameScreen.envBlockMap[((GameScreen)this.game).envIndex], false, false);
         }

         this.pendingCount = 0;
         var1 = var1 - 1 - GameScreen.envBlockMap[((GameScreen)this.game).envIndex] * 6;
         byte[] var5 = ResourceUtil.readBytes("/pack" + (GameScreen.envBlockMap[((GameScreen)this.game).envIndex] + 1));
         // each level record is 66 bytes: 54 cell bytes followed by the line count and lane settings
         this.depth = var5[var1 * 66 + 54];
         int var6 = 0;

         for(int var7 = 0; var7 < this.depth; ++var7) {
            for(int var3 = 0; var3 < 3; ++var3) {
               byte var4;
               // 10 marks an empty slot
               if ((var4 = var5[var1 * 66 + var7 * 3 + var3]) != 10) {
                  this.cells[var6].counter = var4;
                  if (var4 == 1) {
                     this.cells[var6].phase = 6553;
                  } else if (var4 == 2) {
                     this.cells[var6].phase = GameCanvas2.randomInt(1) << 16;
                  } else {
                     this.cells[var6].phase = 0;
                  }

                  if (var4 == 3) {
                     ++this.pendingCount;
                  }

                  this.lines[var7].placeBlock(this.cells[var6++], var3);
               } else {
                  this.lines[var7].placeBlock(emptyCell, var3);
               }
            }

            this.lines[var7].updateBalance();
         }

         this.game.lanes[1].lineCount = var5[var1 * 66 + 54 + 1];
         this.game.lanes[1].dropCount = var5[var1 * 66 + 54 + 2];
         this.game.lanes[1].limitA = var5[var1 * 66 + 54 + 3] - 2 + GameCanvas2.randomInt(5);
         this.game.lanes[1].setSlot(2, var5[var1 * 66 + 54 + 4 + 1]);
         this.game.lanes[1].setSlot(1, var5[var1 * 66 + 54 + 6]);
         this.game.lanes[1].setSlot(7, var5[var1 * 66 + 54 + 8]);
         this.game.lanes[1].setSlot(4, var5[var1 * 66 + 54 + 8 + 1]);
         this.game.lanes[1].setSlot(5, var5[var1 * 66 + 54 + 10]);
         this.game.lanes[1].setSlot(6, var5[var1 * 66 + 54 + 10 + 1]);
      } else {
         this.depth = 14;
         if (var1 == 20) {
            this.depth = 18;
         }

         this.fillDefaultLines();
         byte[] var8 = ResourceUtil.readBytes("/qppack");
         this.game.lanes[1].lineCount = var8[this.game.level * 3];
         this.game.lanes[1].dropCount = var8[this.game.level * 3 + 1];
         this.game.lanes[1].limitA = var8[this.game.level * 3 + 2] - 2 + GameCanvas2.randomInt(5);
      }

      this.accumulateOffsets(this.depth - 1);
      this.propagateBack(this.depth - 1);
      this.applyRotations(this.depth - 1);

      for(var1 = 0; var1 < 3; ++var1) {
         this.visited[var1] = false;
      }

   }

   public final void propagateBack(int var1) {
      SlotTable var4 = this.lines[var1 + 1];
      if (var1 == this.depth - 1) {
         var4.tilt = var4.height = 0;
      }

      for(int var2 = var1; var2 >= 0; --var2) {
         int var5 = var4.tilt;
         int var6 = var4.height;
         int var7 = var4.wobble;
         SlotTable var8 = this.lines[var2];
         int var9 = var8.baseLoad;
         int var10 = var8.balance;
         int var11 = var8.totalWeight;
         var8.tilt = FixedMath.div(FixedMath.mul(var11, var9) + FixedMath.mul(var7, var6), var11 + var7);
         var8.height = FixedMath.div(FixedMath.mul(var11, var10) + FixedMath.mul(var7, var5), var11 + var7);
         var4 = var8;
      }

   }

   public final boolean checkBounds() {
      if (this.game.dirty) {
         return true;
      } else {
         SlotTable var1 = this.lines[this.depth - 1];

         for(int var2 = this.depth - 2; var2 >= 0; --var2) {
            int var3 = var1.tilt;
            SlotTable var4 = this.lines[var2];
            if (var3 < var4.leftLimit || var3 > var4.rightLimit) {
               return false;
            }

            var1 = var4;
         }

         return true;
      }
   }

   public final boolean canTakeBlock(int var1, int var2) {
      if (var1 == this.depth - 2 && this.lines[var1 + 1].filledCount != 3) {
         return false;
      } else {
         return !this.lines[var1].slots[var2].isZero();
      }
   }

   private boolean isBlocked(int var1, int var2) {
      SlotTable var3;
      boolean var4 = (var3 = this.lines[var1]).slots[0].level != 0;
      boolean var5 = var3.slots[1].level != 0;
      boolean var6 = var3.slots[2].level != 0;
      return !(var5 && (var2 != 1 || var4 && var6));
   }

   final void accumulateOffsets(int var1) {
      SlotTable var4 = this.lines[var1 + 1];
      int var5 = var4.wobble;

      for(int var2 = var1; var2 >= 0; --var2) {
         SlotTable var10000 = this.lines[var2];
         var5 += var10000.totalWeight;
         var10000.wobble = var5;
      }

   }

   final void applyRotations(int var1) {
      for(int var2 = var1; var2 >= 0; --var2) {
         SlotTable var3;
         int var4 = (var3 = this.lines[var2]).capacity;
         boolean var5 = var3.slots[0].level != 0;
         boolean var6 = var3.slots[1].level != 0;
         boolean var7 = var3.slots[2].level != 0;
         int var8 = var3.centre;
         SlotTable var9;
         if ((var9 = this.lines[var4 + 1]).filledCount != 0) {
            this.offsets[0] = this.offsets[1] = this.offsets[2] = 0;
            int var10 = var9.tilt;
            int var11 = var9.wobble;
            int var12 = var9.filledCount;
            int[] var13 = this.offsets;
            if (var5 && var6 && var7) {
               GeometryMath.fillSpread(var12, 3, var10, var11, var8, var13);
            } else if (var5 && !var6 && var7) {
               GeometryMath.fillSpread(var12, 2, var10, var11, var8, var13);
            } else if (var5 && var6 && !var7 || !var5 && var6 && var7) {
               int var14 = GeometryMath.scaledProduct(2, var12, var11);
               int var15 = FixedMath.div(GeometryMath.combineOffset(var10 - var8, 2, var12, var11), 2 << 16);
               int var16 = FixedMath.mul(163840, FixedMath.mul(var12 << 16, 163840));
               var13[0] = FixedMath.mul(var14 - var15, var16);
               var13[1] = FixedMath.mul(var14 + var15, var16);
               // with the left slot empty the pair sits in the middle and right slots
               if (!var5) {
                  var13[2] = var13[0];
                  var13[0] = 0;
               }
            } else if (!var5 && var6 && !var7) {
               GeometryMath.fillSpread(var12, 1, var10, var11, var8, var13);
            }

            if (this.offsets != null) {
               for(int var17 = 0; var17 < this.offsets.length; ++var17) {
                  var3.slots[var17].elapsed = FixedMath.mul(ConfigTables.thresholds[GameScreen.envBlockMap[((GameScreen)this.game).envIndex]], this.offsets[var17]);
               }
            }
         }
      }

   }

   public final boolean canSlide(int var1, int var2, boolean var3) {
      SlotTable var4;
      if ((var4 = this.lines[var1]).slots[var2].level == 0 || var4.slots[var2].counter == 3) {
         return false;
      } else if (var3) {
         return true;
      } else {
         var3 = var4.slots[0].level != 0;
         boolean var5 = var4.slots[1].level != 0;
         boolean var6 = var4.slots[2].level != 0;
         return var2 == 1 && var3 && var6 || var2 != 1 && var5;
      }
   }

   public final Animator getCurrentCell() {
      return this.lines[this.game.row].slots[this.game.column];
   }

   private int findFreeSlot(int var1) {
      Sprite var3 = this.game.routeGrid;
      int var2 = var3.counters[this.parity];
      boolean var4 = this.game.routeGrid.isAbove(this.parity);
      int var5 = 1;
      int var6 = 0;
      // some directions scan the slots from right to left
      if (var4 && (var2 == 3 && var1 == 2 || var2 == 11 && var1 == 5) || !var4 && (var2 == 3 && var1 == 5 || var2 == 11 && var1 == 2)) {
         var6 = 2;
         var5 = 0;
      }

      var1 = -1;
      SlotTable var7 = this.lines[this.activeIndex];

      while(var6 > -1 && var6 < 3) {
         if (var7.slots[var6].isZero()) {
            var1 = var6;
            break;
         }

         var6 += var5 != 0 ? 1 : -1;
      }

      return var1;
   }

   private void fillDefaultLines() {
      for(int var1 = 0; var1 < this.depth; ++var1) {
         for(int var2 = 0; var2 < 3; ++var2) {
            this.cells[var1 * 3 + var2].counter = 0;
            this.cells[var1 * 3 + var2].setFrame(GameScreen.envBlockMap[((GameScreen)this.game).envIndex], false, false);
            this.lines[var1].placeBlock(this.cells[var1 * 3 + var2], var2);
         }

         this.lines[var1].updateBalance();
      }

   }
}
