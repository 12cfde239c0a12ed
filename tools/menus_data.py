# Menu data for tools/gen_data.py (helper "menus").
# layouts(): kk.bin table B (StageLoader.menuLayouts = MapRenderer.cellData), 19 layouts x cells x 14 shorts.
# text_banks(): ab.bin banks 0..3 (MapRenderer.LABEL_TEXTS, ItemTable.EQUIP_TEXTS, ItemTable.BAG_TEXTS, SaveSlot.QUEST_TEXTS).

LABELS = []


def label(text):
    if text not in LABELS:
        LABELS.append(text)
    return LABELS.index(text)


def cell(x=0, y=0, w=0, h=0, fill=-1, border=-1, text=None, color=0xfff):
    """14 shorts: x, y, w, h, angle (0), fill 0xRGB, border 0xRGB, label row (-1 none), label 0xRGB, 5 zeros."""
    return [x, y, w, h, 0, fill, border, label(text) if text is not None else -1, color, 0, 0, 0, 0, 0]


BLANK = cell()
PANEL = 0x224
EDGE = 0x68a
FRAME = 0x447


def page(n):
    """A layout of n empty cells; cell 0 frames the page below the tab bar."""
    cells = [BLANK] * n
    cells[0] = cell(0, 38, 240, 282, -1, FRAME)
    return cells


def slot(x, y):
    return cell(x, y, 36, 36, PANEL, EDGE)


def popup(title, ox, oy):
    """Layouts 11-14, 16: cells relative to the bottom-right corner of the cell the popup is opened from."""
    return [cell(ox, oy, 48, 62, 0x123, 0xfff), cell(ox, oy + 2, 48, 18, -1, -1, title),
            cell(ox + 4, oy + 22, 40, 18, PANEL, EDGE, '是'), cell(ox + 4, oy + 42, 40, 18, PANEL, EDGE, '否')]


def layouts():
    L = [None] * 19
    # 0 tab bar: tabs in cells 2-7
    L[0] = [cell(0, 0, 240, 38, 0x124, -1), cell(0, 37, 240, 1, 0x48c, -1)]
    for i, t in enumerate(['状态', '装备', '技能', '强化', '抽奖', '系统']):
        L[0].append(cell(4 + i * 39, 4, 36, 30, 0x235, EDGE, t))
    # 1 status
    c = page(27)
    c[1] = cell(8, 48, 104, 120, PANEL, EDGE)
    c[2] = cell(8, 176, 104, 96, PANEL, EDGE)
    for i, t in enumerate(['等级', '生命', '魔法', '攻击', '防御', '暴击']):
        c[3 + i] = cell(118, 48 + i * 22, 40, 18, -1, -1, t)
        c[18 + i] = cell(158, 48 + i * 22, 78, 18)          # 18 level, 19 HP bar, 20 MP bar, 21 attack, 22 defence, 23 crit
    c[9] = cell(118, 184, 40, 18, -1, -1, '经验')
    c[24] = cell(118, 204, 118, 18)                          # EXP bar (110 px)
    c[10] = cell(118, 240, 40, 18, -1, -1, '金钱')
    c[26] = cell(158, 240, 78, 18)
    c[17] = cell(8, 48, 104, 110)                            # hero preview: bottom centre + 10
    c[25] = cell(8, 176, 104, 96)                            # companion preview: bottom centre - 10
    L[1] = c
    # 2 equipment
    c = page(62)
    for i in range(4):
        c[44 + i] = slot(8 + i * 40, 46)                     # equipped slots 0-3
    for r, t in enumerate(['生命', '魔法', '攻击', '防御', '暴击']):
        c[1 + r] = cell(8, 88 + r * 18, 40, 18, -1, -1, t)
        c[14 + 2 * r] = cell(48, 88 + r * 18, 64, 18)         # value
        c[15 + 2 * r] = cell(112, 88 + r * 18, 64, 18)        # signed difference
    c[6] = cell(168, 46, 64, 18, -1, -1, '金钱')
    c[61] = cell(168, 64, 64, 18)
    for i, t in enumerate(['药品', '装备', '饰品', '其他']):
        c[28 + i] = cell(4 + i * 58, 182, 56, 20, PANEL, EDGE, t)
    for i in range(12):
        x, y = 6 + i % 6 * 38, 206 + i // 6 * 38
        c[32 + i] = cell(x, y, 36, 36)                       # highlight
        c[48 + i] = slot(x, y)                               # grid
    c[60] = cell(4, 284, 232, 34, 0x112, FRAME)              # description
    L[2] = c
    # 3 skills
    c = page(41)
    for r, t in enumerate(['伏虎', '火浪', '龙卷']):
        c[1 + r] = cell(4, 56 + r * 46, 40, 36, -1, -1, t)
        for k, n in enumerate(['一', '二', '三', '四', '五']):
            c[8 + r * 5 + k] = cell(48 + k * 38, 56 + r * 46, 36, 36)
            c[24 + r * 5 + k] = cell(48 + k * 38, 56 + r * 46, 36, 36, PANEL, EDGE, n)
    c[4] = cell(4, 196, 60, 18, -1, -1, '技能点')
    c[23] = cell(64, 196, 60, 18)
    c[5] = cell(124, 196, 50, 18, -1, -1, '金钱')
    c[40] = cell(174, 196, 62, 18)
    c[39] = cell(4, 220, 232, 96, 0x112, FRAME)
    L[3] = c
    # 4 upgrade
    c = page(55)
    for r, t in enumerate(['生命', '魔法', '攻击', '防御', '暴击']):
        c[1 + r] = cell(8, 48 + r * 18, 40, 18, -1, -1, t)
        c[25 + 2 * r] = cell(48, 48 + r * 18, 60, 18)         # 25 HP, 27 MP, 29 attack, 31 defence, 33 crit
        if r < 4:
            c[26 + 2 * r] = cell(108, 48 + r * 18, 40, 18)    # 30 and 32: the +5 preview
    for i in range(2):
        c[51 + i] = cell(150 + i * 42, 48, 36, 36)           # highlight of the item upgraded
        c[53 + i] = slot(150 + i * 42, 48)                   # equipped weapon, armour
    c[6] = cell(150, 86, 36, 16, -1, -1, '武器')
    c[7] = cell(192, 86, 36, 16, -1, -1, '护甲')
    c[8] = cell(140, 110, 40, 18, -1, -1, '金钱')
    c[48] = cell(180, 110, 56, 18)
    for i in range(12):
        x, y = 6 + i % 6 * 38, 150 + i // 6 * 38
        c[13 + i] = cell(x, y, 36, 36)
        c[35 + i] = slot(x, y)
    c[47] = cell(4, 232, 232, 84, 0x112, FRAME)
    L[4] = c
    # 5 prize draw
    c = page(36)
    c[1] = cell(4, 44, 80, 18, -1, -1, '奖券')
    for i in range(6):
        c[12 + i] = cell(6 + i * 38, 64, 36, 36)
        c[23 + i] = slot(6 + i * 38, 64)
    for i, t in enumerate(['普通', '高级', '稀有']):
        c[8 + i] = cell(6 + i * 78, 108, 72, 22, PANEL, EDGE, t)
    c[11] = cell(28, 138, 184, 44, -1, 0xfc4)                # spin window
    for i in range(5):
        c[31 + i] = slot(32 + i * 36, 142)                   # 33, the middle, is the prize
    c[29] = cell(4, 188, 232, 96, 0x112, FRAME)
    c[2] = cell(4, 290, 50, 18, -1, -1, '金钱')
    c[30] = cell(54, 290, 80, 18)
    L[5] = c
    # 6 options
    c = page(15)
    c[1] = cell(8, 56, 60, 20, -1, -1, '音效')
    c[2] = cell(8, 104, 60, 20, -1, -1, '音乐')
    c[4] = cell(80, 56, 60, 20, PANEL, EDGE, '开')
    c[5] = cell(150, 56, 60, 20, PANEL, EDGE, '关')
    c[6] = cell(80, 104, 60, 20, PANEL, EDGE, '开')
    c[7] = cell(150, 104, 60, 20, PANEL, EDGE, '关')
    c[8] = cell(60, 160, 120, 24, PANEL, EDGE, '返回主菜单')
    c[3] = cell(8, 280, 50, 18, -1, -1, '金钱')
    c[14] = cell(58, 280, 80, 18)
    L[6] = c
    # 7 shop (no tab bar)
    c = [BLANK] * 39
    c[0] = cell(0, 0, 240, 320, -1, FRAME)
    c[1] = cell(0, 4, 240, 24, -1, -1, '商店')
    for i, t in enumerate(['药品', '装备', '饰品', '材料']):
        c[8 + i] = cell(4 + i * 58, 32, 56, 22, PANEL, EDGE, t)
    for i in range(12):
        x, y = 6 + i % 6 * 38, 62 + i // 6 * 38
        c[12 + i] = cell(x, y, 36, 36)
        c[25 + i] = slot(x, y)
    c[2] = cell(4, 142, 50, 18, -1, -1, '单价')
    c[24] = cell(54, 142, 70, 18)
    c[3] = cell(134, 142, 40, 18, -1, -1, '金钱')
    c[38] = cell(174, 142, 62, 18)
    c[37] = cell(4, 166, 232, 120, 0x112, FRAME)
    L[7] = c
    # 8 quantity dialog: 2 name, 3 description, 4 quantity, 5 total price
    L[8] = [cell(30, 110, 180, 112, 0x123, 0xfff), cell(34, 200, 172, 18, -1, -1, '左右键改变数量', 0xcc8),
            cell(34, 114, 172, 18), cell(34, 134, 172, 40), cell(34, 178, 80, 18, PANEL, EDGE),
            cell(126, 178, 80, 18, PANEL, EDGE)]
    # 9 prize card: 5 icon, 6 text
    L[9] = [cell(40, 100, 160, 120, 0x123, 0xfff), cell(40, 104, 160, 18, -1, -1, '恭喜获得'), BLANK, BLANK, BLANK,
            slot(102, 126), cell(44, 166, 152, 50)]
    # 10 buy / sell
    L[10] = [cell(60, 110, 120, 80, 0x123, 0xfff), cell(60, 114, 120, 18, -1, -1, '商店'),
             cell(70, 136, 100, 20, PANEL, EDGE, '购买'), cell(70, 162, 100, 20, PANEL, EDGE, '出售')]
    # 11-16 popups (relative to the corner of the cell they were opened from)
    L[11] = popup('使用？', -42, -98)
    L[12] = popup('装备？', -42, -98)
    L[13] = popup('学习？', -42, 0)
    L[14] = popup('强化？', -42, 0)
    L[15] = [cell(-42, 0, 48, 44, 0x123, 0xfff), cell(-38, 4, 40, 18, PANEL, EDGE, '是'),
             cell(-38, 24, 40, 18, PANEL, EDGE, '否')]
    L[16] = popup('确定？', -42, 0)
    # 17 notice: 3 the message
    L[17] = [cell(30, 130, 180, 60, 0x123, 0xfff), cell(30, 132, 180, 16, -1, -1, '提示', 0xfc4), BLANK,
             cell(34, 150, 172, 36)]
    # 18 quest log (menu -4): 3 the first title row (titles go one row height apart), 4 the detail
    L[18] = [cell(0, 0, 240, 320, -1, FRAME), cell(0, 4, 240, 24, -1, -1, '任务'), cell(4, 32, 232, 88, -1, EDGE),
             cell(6, 34, 228, 20), cell(6, 126, 228, 190)]
    return L


EQUIP = [  # name, description, grade (ItemTable.itemStats order)
    ('木剑', '木制的剑，攻击+5', '1'), ('铁剑', '铁铸的剑，攻击+10', '1'), ('青钢剑', '青钢打造，攻击+20，暴击+2', '2'),
    ('玄铁剑', '玄铁打造，攻击+35，暴击+4', '3'), ('轩辕剑', '上古神剑，攻击+60，暴击+8', '4'),
    ('布衣', '粗布衣服，生命+10，防御+3', '1'), ('皮甲', '兽皮护甲，生命+20，防御+6', '1'),
    ('锁子甲', '铁环编成，生命+40，防御+12', '2'), ('玄铁甲', '玄铁护甲，生命+80，防御+20', '3'),
    ('金缕衣', '金丝织成，生命+150，防御+35', '4'),
    ('布护腕', '魔法+10，暴击+1', '1'), ('皮护腕', '魔法+20，暴击+2', '1'), ('铁护腕', '魔法+40，暴击+3', '2'),
    ('玄铁护腕', '魔法+70，暴击+5', '3'), ('龙鳞护腕', '魔法+120，暴击+8', '4'),
    ('连击戒指', '火鸟之力时，每次命中增加连击数', '2'), ('狂战项链', '火鸟之力时，连击升级额外加成', '2'),
    ('聚气玉佩', '升级时获得火鸟之力', '3'), ('灵火玉佩', '升级时获得火鸟之力并召唤灵火', '3'),
    ('破军符', '火鸟之力时，伤害提高', '4'), ('平安符', '保佑平安的护身符', '1')]

BAG = [  # name, description (ItemTable.bagStats order)
    ('小还丹', '恢复50点生命'), ('还魂丹', '恢复150点生命'), ('大还丹', '恢复400点生命'),
    ('灵芝', '恢复100点生命和50点魔法'), ('小回气丹', '恢复30点魔法'), ('回气丹', '恢复80点魔法'),
    ('大回气丹', '恢复200点魔法'), ('回城符', '立即回到城镇'), ('玄铁石', '强化武器的材料'), ('金丝', '强化护甲的材料'),
    ('恶魔钥匙', '打开恶魔之门的钥匙'), ('妖兽内丹', '妖兽体内的内丹'), ('抽奖券', '抽取一件随机物品'),
    ('铜宝券', '抽取一件一品装备'), ('银宝券', '抽取一件二品装备'), ('金宝券', '抽取一件三品装备'),
    ('玉宝券', '抽取一件四品装备')]

QUESTS = [('任务%d' % i, '任务%d的内容' % i) for i in range(16)]  # title, detail per quest id 0-15


def text_banks():
    layouts()  # fills LABELS
    return [('labels', list(LABELS)),
            ('equip', [s for row in EQUIP for s in row]),
            ('bag', [s for row in BAG for s in row]),
            ('quests', [s for row in QUESTS for s in row])]
