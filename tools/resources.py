#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt for the Maven build.

Run by Maven at generate-sources, from the project folder, after the AARs are copied to
target/aars. It puts each AAR's classes in target/classes, links the app's and the AARs'
resources into target/resources.ap_ with the ids that com/zenderia/dealornodeal/R.java gives,
writes the libraries' R classes to target/generated-sources/r and tells Robolectric where the
resources are.
"""
import glob, os, re, shutil, struct, subprocess, zipfile
import xml.etree.ElementTree as ET

TARGET = 'target'
R_JAVA = 'src/main/java/com/zenderia/dealornodeal/R.java'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APK = os.path.join(TARGET, 'resources.ap_')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
# aapt always puts attr at type 0x01, where R.java has anim: anim is linked at this free type,
# then the two type ids are swapped.
ANIM_SLOT = 0x03


def unpack_aars():
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        out = os.path.join(TARGET, 'aar', os.path.basename(aar)[:-4])
        shutil.rmtree(out, ignore_errors=True)
        zipfile.ZipFile(aar).extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                zipfile.ZipFile(jar).extractall(os.path.join(TARGET, 'classes'))
        if os.path.isdir(os.path.join(out, 'res')):
            res_dirs.append(os.path.join(out, 'res'))
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            manifest = open(os.path.join(out, 'AndroidManifest.xml')).read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    return res_dirs, packages


def r_java_ids():
    ids, kind = {}, None
    for line in open(R_JAVA):
        m = re.search(r'class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'int (\w+) = (\w+);', line)
        if m and kind != 'R':
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined(res):
    """The (type, name) of every resource in a resource folder."""
    found = set()
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for f in os.listdir(os.path.join(res, folder)):
            if kind != 'values':
                found.add((kind, f.split('.')[0]))
                continue
            for e in ET.parse(os.path.join(res, folder, f)).getroot():
                found.add((e.get('type', e.tag), e.get('name')))
    return found


def pinned_res(ids):
    res = os.path.join(TARGET, 'res')
    shutil.rmtree(res, ignore_errors=True)
    shutil.copytree('src/main/res', res)
    have = defined(res)
    items = ['<item type="id" name="%s"/>' % n for (k, n) in ids if k == 'id' and ('id', n) not in have]
    public = []
    for (kind, name), rid in sorted(ids.items()):
        if kind == 'id' or (kind, name) in have:
            if kind == 'anim':
                rid = (rid & 0xff00ffff) | ANIM_SLOT << 16
            public.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
    with open(os.path.join(res, 'values', 'public.xml'), 'w') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(items + public))
    return res


def swap(rid):
    if rid >> 24 == 0x7f and (rid >> 16) & 0xff in (1, ANIM_SLOT):
        return (rid & 0xff00ffff) | (ANIM_SLOT if (rid >> 16) & 0xff == 1 else 1) << 16
    return rid


REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)


def swap_value(buf, at):
    """Res_value at `at`: size(2) res0(1) dataType(1) data(4)."""
    if buf[at + 3] in REFERENCE_TYPES:
        struct.pack_into('<I', buf, at + 4, swap(struct.unpack_from('<I', buf, at + 4)[0]))


def swap_u32(buf, at):
    struct.pack_into('<I', buf, at, swap(struct.unpack_from('<I', buf, at)[0]))


def chunks(buf, start, end):
    while start < end:
        kind, header, size = struct.unpack_from('<HHI', buf, start)
        yield start, kind, header, size
        start += size


def fix_table(buf):
    _, header, size = struct.unpack_from('<HHI', buf, 0)
    for pkg, kind, pheader, psize in chunks(buf, header, size):
        if kind != 0x0200:
            continue
        type_strings = struct.unpack_from('<I', buf, pkg + 268)[0]
        # Type names are in type id order: swap the offsets of the two names.
        offsets = pkg + type_strings + struct.unpack_from('<H', buf, pkg + type_strings + 2)[0]
        a, b = offsets, offsets + 4 * (ANIM_SLOT - 1)
        buf[a:a + 4], buf[b:b + 4] = buf[b:b + 4], buf[a:a + 4]
        for at, ckind, cheader, csize in chunks(buf, pkg + pheader, pkg + psize):
            if ckind not in (0x0201, 0x0202):
                continue
            if buf[at + 8] in (1, ANIM_SLOT):
                buf[at + 8] = ANIM_SLOT if buf[at + 8] == 1 else 1
            if ckind == 0x0202:
                continue
            count, entries = struct.unpack_from('<II', buf, at + 12)
            for i in range(count):
                offset = struct.unpack_from('<I', buf, at + cheader + 4 * i)[0]
                if offset == 0xffffffff:
                    continue
                e = at + entries + offset
                esize, flags = struct.unpack_from('<HH', buf, e)
                if flags & 0x0001:
                    swap_u32(buf, e + 8)
                    for j in range(struct.unpack_from('<I', buf, e + 12)[0]):
                        m = e + esize + 12 * j
                        swap_u32(buf, m)
                        swap_value(buf, m + 4)
                else:
                    swap_value(buf, e + esize)


def fix_xml(buf):
    _, header, size = struct.unpack_from('<HHI', buf, 0)
    for at, kind, cheader, csize in chunks(buf, header, size):
        if kind == 0x0180:
            for i in range(at + cheader, at + csize, 4):
                swap_u32(buf, i)
        elif kind == 0x0102:
            start, attr_size, count = struct.unpack_from('<HHH', buf, at + cheader + 8)
            for i in range(count):
                swap_value(buf, at + cheader + start + attr_size * i + 12)
        elif kind == 0x0104:
            swap_value(buf, at + cheader + 4)


def fix_apk():
    old = APK + '.tmp'
    os.replace(APK, old)
    with zipfile.ZipFile(old) as src, zipfile.ZipFile(APK, 'w') as dst:
        for info in src.infolist():
            data = src.read(info)
            if info.filename == 'resources.arsc':
                data = bytearray(data)
                fix_table(data)
            elif info.filename.endswith('.xml'):
                data = bytearray(data)
                fix_xml(data)
            dst.writestr(info, bytes(data))
    os.remove(old)


def main():
    res_dirs, packages = unpack_aars()
    res = pinned_res(r_java_ids())
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
               '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-J', GEN, '-F', APK, '-S', res]
    for d in res_dirs:
        command += ['-S', d]
    if packages:
        command += ['--extra-packages', ':'.join(packages)]
    subprocess.run(command, check=True)
    fix_apk()
    # The app's own R.java is kept as written; only the libraries' R classes are generated.
    shutil.rmtree(os.path.join(GEN, 'com', 'zenderia'))
    for path in glob.glob(os.path.join(GEN, '**', 'R.java'), recursive=True):
        text = open(path).read()
        text = re.sub(r'0x7f(0[0-9a-f])([0-9a-f]{4})',
                      lambda m: '0x%08x' % swap(int(m.group(0), 16)), text)
        open(path, 'w').write(text)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.abspath(APK))
        f.write('android_custom_package=com.zenderia.dealornodeal\n')


if __name__ == '__main__':
    main()
