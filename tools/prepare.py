#!/usr/bin/env python3
"""Prepares what the Maven build needs and Maven can't do itself (see README.md):
1. installs the core extension of .mvn/extensions.xml (type aar = a jar on the class path);
2. downloads every AAR of the dependency graph and writes its classes as a-v.jar beside it;
3. writes build/r-classes.jar: non-final R classes from every AAR's R.txt, for the tests;
4. makes the test apps (merged manifest, assets, resource apk) that Robolectric loads for 004_latex and example."""
import io, os, pwd, re, shutil, subprocess, sys, tempfile, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.join(ROOT, "build")
REPO = (re.findall(r"-Dmaven\.repo\.local=(\S+)", os.environ.get("MAVEN_OPTS", "")) or  # Maven's own default:
        [os.path.join(pwd.getpwuid(os.getuid()).pw_dir, ".m2", "repository")])[-1]
ANDROID = "{http://schemas.android.com/apk/res/android}"
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"  # Debian's android-framework-res
# 004_latex is a library: its tests run in an app made of this manifest and those of its AARs.
LATEX_MANIFEST = """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.valnorix.compose.markdown.latex">
<uses-sdk android:minSdkVersion="23" android:targetSdkVersion="35"/><application/></manifest>"""


def mvn(args, cwd):
    r = subprocess.run(["mvn", "-B", "-Dkotlin.compiler.daemon=false", *args], cwd=cwd, capture_output=True, text=True)
    if r.returncode:
        sys.exit(r.stdout[-20000:] + r.stderr + "\nprepare: mvn %s failed" % " ".join(args))
    return r.stdout


def base(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, "%s-%s" % (a, v))


def mark_local(path):
    """Lists a file written here in _remote.repositories, so Maven takes it as installed."""
    rr = os.path.join(os.path.dirname(path), "_remote.repositories")
    line = os.path.basename(path) + ">="
    old = open(rr).read().split("\n") if os.path.exists(rr) else []
    if line not in old:
        with open(rr, "a") as f:
            f.write(line + "\n")


def install_extension():
    b = base("com.valnorix.compose.markdown", "aar-handler", "1.0.0")
    os.makedirs(os.path.dirname(b), exist_ok=True)
    with zipfile.ZipFile(b + ".jar", "w") as z:
        z.writestr("META-INF/plexus/components.xml", """<component-set><components><component>
<role>org.apache.maven.artifact.handler.ArtifactHandler</role><role-hint>aar</role-hint>
<implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
<configuration><type>aar</type><extension>jar</extension><language>java</language>
<addedToClasspath>true</addedToClasspath></configuration></component></components></component-set>""")
    with open(b + ".pom", "w") as f:
        f.write("<project><modelVersion>4.0.0</modelVersion><groupId>com.valnorix.compose.markdown</groupId>"
                "<artifactId>aar-handler</artifactId><version>1.0.0</version></project>")
    mark_local(b + ".jar")
    mark_local(b + ".pom")


def dependency_graph():
    """Returns {module artifactId: {(g, a, v): scope}} from dependency:tree (POMs only)."""
    graph, module = {}, None
    for line in mvn(["dependency:tree"], ROOT).splitlines():
        m = re.search(r"--- .*:tree .* @ (\S+) ---", line)
        if m:
            module = m.group(1)
            graph[module] = {}
            continue
        m = re.match(r"\[INFO\] [-+|\\ ]*([\w.-]+):([\w.-]+):[\w.-]+(?::[\w.-]+)?:([\w.-]+):(\w+)$", line)
        if m and module:
            graph[module][m.groups()[:3]] = m.group(4)
    return graph


def is_aar(g, a, v):
    pom = base(g, a, v) + ".pom"
    return os.path.exists(pom) and "<packaging>aar</packaging>" in open(pom).read()


def download_aars(aars):
    missing = [c for c in aars if not os.path.exists(base(*c) + ".aar")]
    while missing:  # one version of each artifact per helper pom
        batch = list({c[:2]: c for c in missing}.values())
        missing = [c for c in missing if c not in batch]
        resolve(batch)


def resolve(coords):
    deps = "".join("<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>aar</type>"
                   "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
                   "</dependency>" % c for c in coords)
    with tempfile.TemporaryDirectory() as tmp:  # outside the project: no aar extension there
        with open(os.path.join(tmp, "pom.xml"), "w") as f:
            f.write("<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>aars</artifactId>"
                    "<version>1</version><dependencies>%s</dependencies></project>" % deps)
        mvn(["org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"], tmp)


def write_classes_jar(c):
    """a-v.jar beside a-v.aar: its classes.jar and libs/*.jar in one jar (empty for stub AARs)."""
    b = base(*c)
    if os.path.exists(b + ".jar") and os.path.getmtime(b + ".jar") >= os.path.getmtime(b + ".aar"):
        return
    seen = set()
    with zipfile.ZipFile(b + ".aar") as aar, zipfile.ZipFile(b + ".jar.tmp", "w", zipfile.ZIP_DEFLATED) as out:
        out.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n")
        seen.add("META-INF/MANIFEST.MF")
        for name in aar.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(aar.read(name))) as inner:
                    for e in inner.infolist():
                        if e.filename not in seen:
                            seen.add(e.filename)
                            out.writestr(e, inner.read(e))
    os.replace(b + ".jar.tmp", b + ".jar")
    mark_local(b + ".jar")


def write_r_classes(aars):
    """Non-final R classes for every AAR package: one id per type and name, as an app build would give."""
    entries = {}  # package -> type -> name -> value (an index, or a styleable's attr names / framework ids)
    for c in aars:
        with zipfile.ZipFile(base(*c) + ".aar") as aar:
            if "R.txt" not in aar.namelist():
                continue
            pkg = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
            types = entries.setdefault(pkg, {})
            for kind, typ, name, value in (l.split(None, 3) for l in aar.read("R.txt").decode().splitlines() if l.strip()):
                if kind == "int[]":  # a styleable's attrs: framework ids, or 0x0 named by the index lines after it
                    array, styleable = [x.strip() for x in value.strip("{} ").split(",") if x.strip()], name
                    value = array
                elif typ == "styleable" and int(array[int(value)], 16) == 0:
                    array[int(value)] = name[len(styleable) + 1:]
                types.setdefault(typ, {})[name] = value
    names = {}
    for types in entries.values():
        for typ, ns in types.items():
            names.setdefault(typ, set()).update(ns)
    ids = {typ: {n: 0x7f000000 + (i + 1) * 0x10000 + j for j, n in enumerate(sorted(ns))}
           for i, (typ, ns) in enumerate(sorted(names.items()))}
    src = os.path.join(BUILD, "r-src")
    shutil.rmtree(src, ignore_errors=True)
    for pkg, types in entries.items():
        body = []
        for typ, names in sorted(types.items()):
            fields = []
            for name, v in sorted(names.items()):
                if isinstance(v, list):
                    v = ",".join(x if x.startswith("0x") else str(ids["attr"][x]) for x in v)
                    fields.append("public static int[] %s = {%s};" % (name, v))
                else:
                    fields.append("public static int %s = %s;" % (name, v if typ == "styleable" else ids[typ][name]))
            body.append("public static final class %s {\n%s\n}" % (typ, "\n".join(fields)))
        d = os.path.join(src, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w") as f:
            f.write("package %s;\npublic final class R {\n%s\n}\n" % (pkg, "\n".join(body)))
    out = os.path.join(BUILD, "r-classes")
    shutil.rmtree(out, ignore_errors=True)
    files = [os.path.join(d, f) for d, _, fs in os.walk(src) for f in fs]
    subprocess.run(["javac", "-nowarn", "-d", out, *files], check=True)
    with zipfile.ZipFile(os.path.join(BUILD, "r-classes.jar"), "w") as z:
        for d, _, fs in os.walk(out):
            for f in fs:
                z.write(os.path.join(d, f), os.path.relpath(os.path.join(d, f), out))


def merge_app(name, manifest, aars):
    """build/NAME: a manifest merged with the AARs' ones, their assets and a resource apk (aapt2), as an app
    build makes them; Robolectric loads them through com/android/tools/test_config.properties there."""
    out = os.path.join(BUILD, name)
    shutil.rmtree(out, ignore_errors=True)
    package = manifest.get("package")
    app = manifest.find("application")
    components = {c.get(ANDROID + "name"): c for c in app}
    for c in aars:
        with zipfile.ZipFile(base(*c) + ".aar") as aar:
            for e in aar.namelist():
                if e.startswith("assets/") and not e.endswith("/"):
                    os.makedirs(os.path.dirname(os.path.join(out, e)), exist_ok=True)
                    with open(os.path.join(out, e), "wb") as f:
                        f.write(aar.read(e))
            text = re.sub(r'\s(xmlns:)?tools(:\w+)?="[^"]*"', "", aar.read("AndroidManifest.xml").decode())
            for child in ET.fromstring(text.replace("${applicationId}", package)).iterfind("application/*"):
                same = components.setdefault(child.get(ANDROID + "name"), child)
                if same is not child:  # one component declared by several AARs: merge its meta-data
                    same.extend(x for x in child if x.get(ANDROID + "name") not in {y.get(ANDROID + "name") for y in same})
                else:
                    app.append(child)
    ET.register_namespace("android", ANDROID[1:-1])
    os.makedirs(os.path.join(out, "assets"), exist_ok=True)
    ET.ElementTree(manifest).write(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8", xml_declaration=True)
    subprocess.run(["aapt2", "link", "-o", os.path.join(out, "resources.apk"), "-I", FRAMEWORK_RES,
                    "--manifest", os.path.join(out, "AndroidManifest.xml"), "-A", os.path.join(out, "assets")], check=True)
    d = os.path.join(out, "com", "android", "tools")
    os.makedirs(d)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n" % (
            os.path.join(out, "AndroidManifest.xml"), os.path.join(out, "resources.apk")))


def main():
    if not shutil.which("aapt2") or not os.path.exists(FRAMEWORK_RES):
        sys.exit("prepare: needs Debian's packages aapt and android-framework-res")
    install_extension()
    graph = dependency_graph()
    aars = sorted({c for deps in graph.values() for c in deps if is_aar(*c)})
    download_aars(aars)
    for c in aars:
        write_classes_jar(c)
    write_r_classes(aars)
    def app_aars(module):
        return [c for c, scope in graph[module].items() if scope in ("compile", "runtime") and is_aar(*c)]
    merge_app("latex", ET.fromstring(LATEX_MANIFEST), app_aars("markdown-latex"))
    merge_app("example", ET.parse(os.path.join(ROOT, "example", "src", "main", "AndroidManifest.xml")).getroot(),
              app_aars("markdown-example"))
    print("prepare: %d AARs" % len(aars))


if __name__ == "__main__":
    main()
