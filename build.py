#!/usr/bin/env python3
"""Prepares what plain Maven cannot do for this Android app, before `mvn` runs.

- fetches the Android libraries of android-libs.txt (AARs and the jars they need) with
  `mvn dependency:copy`, and merges their classes into target/android/android-libs.jar;
- compiles src/main/res, the libraries' res and src/main/assets with Debian's aapt into
  target/android/app.apk, writes R.java for the app and each library into
  target/android/gen, and target/android/test-config for Robolectric.
"""
import os, re, shutil, struct, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(ROOT, 'target', 'android')
PACKAGE = 'solmenia.app.translatez'
ANDROID_ALL = 'org.robolectric:android-all:15-robolectric-14663667-2:jar'
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'


def run(*cmd, **kw):
    subprocess.run(cmd, check=True, **kw)


def fetch(artifacts):
    """Copies every artifact (group:artifact:version:type) into target/android/artifacts."""
    items = ''.join(
        '<artifactItem><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>'
        '<type>%s</type></artifactItem>' % tuple(a.split(':')) for a in artifacts)
    pom = ('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
           '<groupId>fetch</groupId><artifactId>fetch</artifactId><version>1</version>'
           '<repositories><repository><id>google</id><url>https://maven.google.com</url></repository>'
           '</repositories><build><plugins><plugin><groupId>org.apache.maven.plugins</groupId>'
           '<artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>'
           '<outputDirectory>%s</outputDirectory><artifactItems>%s</artifactItems></configuration>'
           '</plugin></plugins></build></project>') % (os.path.join(OUT, 'artifacts'), items)
    os.makedirs(os.path.join(OUT, 'fetch'), exist_ok=True)
    with open(os.path.join(OUT, 'fetch', 'pom.xml'), 'w') as f:
        f.write(pom)
    run('mvn', '-q', '-B', '-f', os.path.join(OUT, 'fetch', 'pom.xml'), 'dependency:copy')


def artifact_file(coords):
    g, a, v, t = coords.split(':')
    return os.path.join(OUT, 'artifacts', '%s-%s.%s' % (a, v, t))


def unpack(libs):
    """Unpacks each AAR; returns [(dir, package)] in the list's order and the class jars."""
    aars, jars = [], []
    for coords in libs:
        path = artifact_file(coords)
        if coords.endswith(':jar'):
            jars.append(path)
            continue
        d = os.path.join(OUT, 'aars', os.path.basename(path)[:-4])
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(path) as z:
            z.extractall(d)
        jars += [os.path.join(d, 'classes.jar')] if os.path.exists(os.path.join(d, 'classes.jar')) else []
        libdir = os.path.join(d, 'libs')
        jars += sorted(os.path.join(libdir, j) for j in os.listdir(libdir)) if os.path.isdir(libdir) else []
        package = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
        aars.append((d, package))
    return aars, jars


def merge_jars(jars, target):
    """One jar of all library classes: the first copy of an entry wins."""
    seen = set()
    with zipfile.ZipFile(target, 'w', zipfile.ZIP_DEFLATED) as out:
        for jar in jars:
            with zipfile.ZipFile(jar) as z:
                for entry in z.infolist():
                    name = entry.filename
                    if name in seen or name.endswith('/') or name.startswith('META-INF/') and (
                            name.endswith(('.SF', '.RSA', '.DSA', 'MANIFEST.MF'))) or name.endswith('module-info.class'):
                        continue
                    seen.add(name)
                    out.writestr(entry, z.read(name))


def aapt1_res(src, dst):
    """Copies a library's res, rewriting the aapt2-only syntax that aapt 1 rejects."""
    macros = {}
    for dirpath, _, files in os.walk(src):
        for name in files:
            if os.path.basename(dirpath).startswith('values') and name.endswith('.xml'):
                for m, text in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(dirpath, name)).read()):
                    macros[m] = text
    for dirpath, _, files in os.walk(src):
        outdir = os.path.join(dst, os.path.relpath(dirpath, src))
        os.makedirs(outdir, exist_ok=True)
        for name in files:
            path = os.path.join(dirpath, name)
            if not name.endswith('.xml'):
                shutil.copy(path, outdir)
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            if os.path.basename(dirpath).startswith('values'):
                text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                              r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
                text = re.sub(r'<declare-styleable.*?</declare-styleable>', lambda m: re.sub(
                    r'<attr [^>]*name="android:[^>]*>', lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)),
                    m.group(0)), text, flags=re.S)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(os.path.join(outdir, name), 'w', encoding='utf-8') as f:
                f.write(text)


def framework_stub(android_all):
    """An `android` package holding, at their real ids, the public names of android-all's android.R
    that framework-res.apk (API 29) lacks, so that aapt accepts the libraries' newer references."""
    known, type_ids, counts = set(), {}, {}
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK_RES], capture_output=True, text=True).stdout
    for t, e, kind, name in re.findall(r'spec resource 0x01(\w\w)(\w{4}) android:(\w+)/(\S+):', dump):
        known.add((kind, name))
        type_ids[kind] = int(t, 16)
        counts[kind] = max(counts.get(kind, 0), int(e, 16) + 1)
    values = {'attr': '<attr name="%s"/>', 'id': '<item type="id" name="%s"/>', 'string': '<string name="%s">x</string>',
              'style': '<style name="%s" parent=""/>', 'dimen': '<dimen name="%s">0dp</dimen>',
              'color': '<color name="%s">#ff000000</color>', 'bool': '<bool name="%s">false</bool>',
              'integer': '<integer name="%s">0</integer>', 'array': '<array name="%s"/>',
              'drawable': '<item type="drawable" name="%s">#00000000</item>'}
    classes = os.path.join(OUT, 'android-r')
    with zipfile.ZipFile(android_all) as z:
        z.extractall(classes, [n for n in z.namelist() if n.startswith('android/R$')])
    lines = []
    for kind, form in values.items():
        javap = subprocess.run(['javap', '-constants', '-cp', classes, 'android.R$' + kind],
                               capture_output=True, text=True, check=True).stdout
        entries = []
        for field, value in re.findall(r'public static final int (\w+) = (-?\d+);', javap):
            name = field.replace('_', '.') if kind == 'style' else field
            if (kind, field) not in known and (kind, name) not in known:
                entries.append((name, int(value)))
        # aapt reads entries of both packages only up to the first one's entry count
        if entries and max(v & 0xffff for _, v in entries) < counts.get(kind, 0):
            entries.append(('stub_pad', 0x01000000 | type_ids[kind] << 16 | counts[kind]))
        for name, value in entries:
            lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
            lines.append(form % name)
    stub = os.path.join(OUT, 'framework-stub')
    os.makedirs(os.path.join(stub, 'res', 'values'), exist_ok=True)
    with open(os.path.join(stub, 'res', 'values', 'values.xml'), 'w') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    with open(os.path.join(stub, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run('aapt', 'package', '-f', '-x', '-M', os.path.join(stub, 'AndroidManifest.xml'),
        '-S', os.path.join(stub, 'res'), '-F', os.path.join(stub, 'stub.apk'))
    return os.path.join(stub, 'stub.apk')


def swap_ids(data, a, b, offsets):
    """Swaps the app types a and b in the resource ids found at the given offsets."""
    for off in offsets:
        value = struct.unpack_from('<I', data, off)[0]
        if value >> 24 == 0x7f and (value >> 16 & 0xff) in (a, b):
            struct.pack_into('<I', data, off, value & 0xff00ffff | (b if value >> 16 & 0xff == a else a) << 16)


def value_offsets(data, off):
    """The data offset of a Res_value at off when it holds a reference or an attribute."""
    return [off + 4] if data[off + 3] in (0x01, 0x02, 0x07, 0x08) else []


def swap_in_arsc(data, a, b):
    pos = 12
    while pos < len(data):
        ctype, hsize, size = struct.unpack_from('<HHI', data, pos)
        if ctype == 0x0200 and struct.unpack_from('<I', data, pos + 8)[0] == 0x7f:
            type_strings = pos + struct.unpack_from('<I', data, pos + 268)[0]
            struct.pack_into('<I', data, type_strings + 16, struct.unpack_from('<I', data, type_strings + 16)[0] & ~1)
            index = type_strings + struct.unpack_from('<H', data, type_strings + 2)[0]
            oa, ob = (struct.unpack_from('<I', data, index + 4 * (t - 1))[0] for t in (a, b))
            struct.pack_into('<I', data, index + 4 * (a - 1), ob)
            struct.pack_into('<I', data, index + 4 * (b - 1), oa)
            inner = pos + hsize
            while inner < pos + size:
                itype, ihsize, isize = struct.unpack_from('<HHI', data, inner)
                if itype in (0x0201, 0x0202) and data[inner + 8] in (a, b):
                    data[inner + 8] = b if data[inner + 8] == a else a
                if itype == 0x0201:
                    count, start = struct.unpack_from('<II', data, inner + 12)
                    for i in range(count):
                        entry = struct.unpack_from('<I', data, inner + ihsize + 4 * i)[0]
                        if entry == 0xffffffff:
                            continue
                        e = inner + start + entry
                        esize, flags = struct.unpack_from('<HH', data, e)
                        if flags & 1:
                            offs = [e + 8]
                            for m in range(struct.unpack_from('<I', data, e + 12)[0]):
                                offs += [e + esize + 12 * m] + value_offsets(data, e + esize + 12 * m + 4)
                            swap_ids(data, a, b, offs)
                        else:
                            swap_ids(data, a, b, value_offsets(data, e + esize))
                inner += isize
        pos += size if ctype != 0x0002 else hsize


def swap_in_xml(data, a, b):
    pos = struct.unpack_from('<H', data, 2)[0]
    offs = []
    while pos < len(data):
        ctype, hsize, size = struct.unpack_from('<HHI', data, pos)
        if ctype == 0x0180:
            offs += range(pos + hsize, pos + size, 4)
        elif ctype == 0x0102:
            ext = pos + hsize
            start, asize, count = struct.unpack_from('<HHH', data, ext + 8)
            for i in range(count):
                offs += value_offsets(data, ext + start + asize * i + 12)
        elif ctype == 0x0104:
            offs += value_offsets(data, pos + hsize + 4)
        pos += size
    swap_ids(data, a, b, offs)


def compile_resources(res_dirs, stub):
    """aapt 1 needs attr as the package's first type, but the code's anims are 0x7f01xxxx: anim is
    compiled at a free type id and swapped with attr afterwards, in the apk and in R.java."""
    app_res = os.path.join(OUT, 'res')
    shutil.rmtree(app_res, ignore_errors=True)
    shutil.copytree(os.path.join(ROOT, 'src', 'main', 'res'), app_res)
    public = os.path.join(app_res, 'values', 'public.xml')
    text = open(public).read()
    used = {int(t, 16) for t in re.findall(r'id="0x7f(\w\w)', text)}
    anim = next(t for t in range(2, 0x100) if t not in used) if re.search(r'type="anim"[^>]*id="0x7f01', text) else 1
    with open(public, 'w') as f:
        f.write(re.sub(r'(type="anim"[^>]*id="0x7f)01', r'\g<1>%02x' % anim, text))
    gen = os.path.join(OUT, 'gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(OUT, 'app.apk')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), '-I', stub, '-I', FRAMEWORK_RES,
           '-J', gen, '-F', apk, '-S', app_res]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(os.path.join(ROOT, 'src', 'main', 'assets')):
        cmd += ['-A', os.path.join(ROOT, 'src', 'main', 'assets')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit(result.stderr)
    tmp = apk + '.tmp'
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                swap_in_arsc(data, 1, anim)
            elif info.filename.endswith('.xml'):
                swap_in_xml(data, 1, anim)
            zout.writestr(info, bytes(data))
    os.replace(tmp, apk)
    r_java = os.path.join(gen, *PACKAGE.split('.'), 'R.java')
    text = open(r_java).read()
    text = re.sub(r'0x7f(01|%02x)' % anim, lambda m: '0x7f' + ('%02x' % anim if m.group(1) == '01' else '01'), text)
    with open(r_java, 'w') as f:
        f.write(text)
    return r_java


def library_r_classes(aars, r_java):
    """Writes <package>.R for each library with the names of its R.txt and the app's values, as the
    Android Gradle plugin does. Material's nested drawable class is left out: the project's own
    com.google.android.material.R$drawable stands in its place."""
    values, kind, array = {}, None, None
    for line in open(r_java):
        m = re.match(r'\s*public static final class (\w+) \{', line)
        if m:
            kind = values.setdefault(m.group(1), {})
        m = re.match(r'\s*public static final int(\[\])? (\w+)\s*=\s*(.*)', line)
        if m:
            array = m.group(2)
            kind[array] = m.group(3)
        elif array and (line.strip().startswith('0x') or line.strip() == '};'):
            kind[array] += ' ' + line.strip()
        if ';' in line:
            array = None
    names = {}
    for d, package in aars:
        r_txt = os.path.join(d, 'R.txt')
        if os.path.exists(r_txt):
            for line in open(r_txt):
                parts = line.split()
                if len(parts) >= 3 and not (package == 'com.google.android.material' and parts[1] == 'drawable'):
                    names.setdefault(package, {}).setdefault(parts[1], {})[parts[2]] = parts[0]
    for package, kinds in names.items():
        out = ['package %s;' % package, 'public final class R {']
        for kind, fields in sorted(kinds.items()):
            out.append('public static final class %s {' % kind)
            out += ['public static final %s %s = %s' % (java_type, name, values[kind][name])
                    for name, java_type in sorted(fields.items()) if name in values.get(kind, {})]
            out.append('}')
        out.append('}')
        path = os.path.join(OUT, 'gen', *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write('\n'.join(out) + '\n')


def test_config():
    """Robolectric finds the app's manifest and compiled resources through this file."""
    path = os.path.join(OUT, 'test-config', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
            os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), os.path.join(OUT, 'app.apk'), PACKAGE))


def main():
    libs = [l.strip() for l in open(os.path.join(ROOT, 'android-libs.txt')) if l.strip()]
    fetch(libs + [ANDROID_ALL])
    aars, jars = unpack(libs)
    merge_jars(jars, os.path.join(OUT, 'android-libs.jar'))
    res_dirs = []
    for d, package in aars:
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            aapt1_res(os.path.join(d, 'res'), os.path.join(d, 'res1'))
            res_dirs.append(os.path.join(d, 'res1'))
    stub = framework_stub(artifact_file(ANDROID_ALL))
    r_java = compile_resources(res_dirs, stub)
    library_r_classes(aars, r_java)
    test_config()


if __name__ == '__main__':
    main()
